/*
 * Static helpers for text files and downloads. readFile opens a path and hands the stream to
 * readInputStream, which decodes it and closes it. writeFile encodes a string and copies it to
 * disk, creating parent folders first. getFileFromServer streams an HTTP body onto external
 * storage while posting percentage progress to a Handler. Failures are printed and turned into
 * null or false rather than thrown.
 */
package com.dratevex.support;

import android.os.Environment;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
	/**
	 * 读取文件内容
	 * 
	 * @param path
	 *            文件路径
	 * @param encode
	 *            编码
	 * @return
	 */
	public static String readFile(String path, String encode) {
		// Stays null when the file cannot be opened; readInputStream also returns null on a read
		// error.
		String content = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(path);
			content = readInputStream(fileInputStream, encode);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * 从流中读取数据
	 * 
	 * @param in
	 *            流
	 * @param encode
	 *            编码
	 * @return
	 */
	public static String readInputStream(InputStream in, String encode) {
		BufferedReader bufferedReader = null;
		String content = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(in,
					encode));
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine strips line terminators and nothing adds them back, so "a\nb" comes back as
			// "ab".
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			content = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed here even when decoding fails.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 把文本内容写入文件
	 * 
	 * @param content
	 * @param fileName
	 * @param encoding
	 */
	public static boolean writeFile(String content, String fileName,
			String encoding) {
		// A failed directory creation or write makes the result false.
		boolean result = true;
		// 如果文件文件夹不存在，则创建文件夹
		File file = new File(fileName);
		if (!file.getParentFile().exists()) {
			// If mkdirs fails the result becomes false, but the write below is still attempted.
			result = file.getParentFile().mkdirs();
		}
		try {
			InputStream fis = new ByteArrayInputStream(
					content.getBytes(encoding));
			FileOutputStream fos = new FileOutputStream(file);
			byte data[] = new byte[1024];
			int len = -1;
			while ((len = fis.read(data)) != -1) {
				fos.write(data, 0, len);
			}
			fis.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 下载文件
	 */
	public static File getFileFromServer(String path, String sdpath,
			Handler handler) {
		try {
			// 如果相等的话表示sd卡可以用
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// 500 * 1000 ms gives a 500-second connect timeout.
				conn.setConnectTimeout(500 * 1000);
				int lens = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory(),
						sdpath);
				if (!file.getParentFile().exists()
						|| file.getParentFile().isFile()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];

				int len;
				int total = 0;
				try {
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// 获取当前下载量
						handler.sendMessage(handler.obtainMessage(3, total * 100L
								/ lens + "%"));
					}
				} finally {
					fos.close();
					bis.close();
					is.close();
				}

				return file;
			} else {
				return null;
			}
		} catch (Exception e) {
			// Any exception, from the network or the file, leads to the null return below.
			e.printStackTrace();
		}
		return null;
	}
}
