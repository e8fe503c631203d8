/*
 * Runnable that copies the bytes at a URL into a file path in 512-byte chunks. Any exception is
 * printed and swallowed, which can leave a partial file, and the finally block closes both streams
 * through FileUtils.close.
 */
package com.talvenor.news.net;

import android.util.Log;

import com.talvenor.news.FileUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class ImageLoad implements Runnable{

	private String mFile;
	private String mUrl;

	public ImageLoad(String file,String url){
		mFile = file;
		mUrl = url;
		// This logs when the task is constructed, not when run() starts on its thread.
		Log.i("ImageLoader", "-->start load image");
	}
	
	@Override
	public void run() {
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		try{
		fos = new FileOutputStream(mFile);
		URL url = new URL(mUrl);
		bis = new BufferedInputStream(url.openStream());
		byte[] buffer  = new byte[512];
		int len;
		while((len = bis.read(buffer))!=-1){
			fos.write(buffer, 0, len);
		}
		fos.flush();
		fos.close();
		}catch(Exception e){
		  e.printStackTrace();	
		}finally{
		  FileUtils.close(fos);
		  FileUtils.close(bis);
		}
	}

}
