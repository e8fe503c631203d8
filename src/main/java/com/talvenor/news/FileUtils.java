/*
 * File-system helpers for the app's storage folders. They create the SD and private directories,
 * hand out unique time-based file names, copy one file or a folder's direct files, and empty
 * folders. They also delete a stored article: its .html file plus every file in the sibling ".res"
 * folder whose name starts with the article name. Deletion works only one level deep, so nested
 * folders are emptied before their parent is cleared.
 */
package com.talvenor.news;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils{
	
	//如果需要则初始化文件夹
	public static void initFileDirectory(){		
		File file=new File(Constants.SD_COLLECTION);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		
		file=new File(Constants.SD_OFFLINE);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		
		file=new File(Constants.SD_SITES);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		
		file=new File(Constants.DEFAULT_DIR);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}
	
	/**
	 * The last name handed out. It is shared by every call and guarded by makeFileName being
	 * synchronized.
	 */
	private static long lastName;
	
	/**
	 * File name is the current time in milliseconds, one more than the last name when that time
	 * was already given, so names never repeat
	 * @return
	 */
	public static synchronized String makeFileName(){
		// Two calls within the same millisecond 1000 give "1000" and then "1001".
		lastName=Math.max(System.currentTimeMillis(), lastName+1);
		String name=String.valueOf(lastName);
		
		return name;
		
	}
	
	/**
	 * Closes the stream, if there is one; an error in closing is ignored
	 */
	public static void close(Closeable c){
		try {
			if (c!=null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}
	
	//复制文件
	public static boolean cpFolder(File src,File dst){
		File[] files=null;
		String dst_str=null;
		if((files=src.listFiles())==null||files.length==0){
			return true;
		}
		if (!dst.exists()) {
			dst.mkdirs();
		}
		dst_str=dst.getAbsolutePath();
		FileOutputStream fos=null;
		FileInputStream fis=null;
		int ch=0;
		byte[] buffer=new byte[512];
		try {
			for (int i = 0; i < files.length; i++) {
				fos=new FileOutputStream(dst_str+"/"+files[i].getName());
				fis=new FileInputStream(files[i]);
				while ((ch=fis.read(buffer))!=-1) {
					fos.write(buffer, 0, ch);
				}
				fos.flush();
				fos.close();
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the pair left open when an exception interrupts the loop; after a normal
			// finish these are repeat closes, which close() tolerates.
			close(fos);
			close(fis);
		}
		return true;
	}
	
	public static boolean cpFolder(String src,String dst)
	{
		return cpFolder(new File(src), new File(dst));
	}
	
	//复制文件
	public static boolean cpFiles(File src,File dst)	
	{
		int ch=0;
		byte[] buffer=new byte[512];
		FileInputStream fis=null;
		FileOutputStream fos=null;
		try {
			fis=new FileInputStream(src);
			fos=new FileOutputStream(dst);
			while ((ch=fis.read(buffer))!=-1) {
				fos.write(buffer, 0, ch);
			}
			fos.flush();
			fis.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(fis);
			close(fos);
		}
		
		return true;
	}
	
	//复制文件
	public static boolean cpFiles(String src,String dst){
		return cpFiles(new File(src), new File(dst));
	}
	
	/**
	 * Deletes only the direct entries, never the folder itself. A non-empty subdirectory stays,
	 * because File.delete fails on it. The result is true in every case.
	 */
	public static boolean deleteFolder(File dst){
		File[] files=null;
		if((files=dst.listFiles())==null||files.length==0){
			return true;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		return true;
	}
	
	/**
	 * Same logic as the File overload, applied to the path string.
	 */
	public static boolean deleteFolder(String dst)
	{
		File[] files=null;
		File f=new File(dst);
		if((files=f.listFiles())==null||files.length==0){
			return true;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		return true;
	}
	
	
	public static void deleteAllFavorite(){
		File file=null;
		// SD_COLLECTION ends in "/", so this is the ".res" folder inside the collection folder. It
		// is emptied first so that clearing the collection folder next can delete it.
		file=new File(Constants.SD_COLLECTION+".res");
		if (file.exists()) {
			deleteFolder(file);
		}
		file=new File(Constants.SD_COLLECTION);
		if (file.exists()) {
			deleteFolder(file);
		}
	}
	
	public static void deleteFavoriteFile(String fileName){
		deleteArticle(Constants.SD_COLLECTION, fileName);
	}

	public static void deleteOfflineFile(String siteId,String fileName) {
		deleteArticle(Constants.SD_OFFLINE+siteId+"/", fileName);
	}
	
	/**
	 * Resource files are matched by name prefix only, against fileName without the ".html" suffix.
	 */
	private static void deleteArticle(String parentPath,String fileName){
		
		File file=new File(parentPath+fileName+".html");
		if (file.exists()) {
			file.delete();
		}
		file=new File(parentPath+".res");
		if (file.isDirectory()) {
			for(String filename:file.list()){
				if (filename.startsWith(fileName)) {
					new File(file.getAbsolutePath()+"/"+filename).delete();
				}
			}
		}
	}

	/**
	 * Treats every entry under SD_OFFLINE as a site folder: it empties the site's .res folder,
	 * deletes the now-empty .res and the other entries, then deletes the site folder. The result
	 * is true in every case.
	 */
	public static boolean deleteAllOffline() {
		boolean flag=true;
		File folder=new File(Constants.SD_OFFLINE);
		if(folder.isDirectory()) {
			File resFolder=null;
			for(File f:folder.listFiles()){
				resFolder=new File(f.getAbsolutePath()+"/.res/");
				if (resFolder.isDirectory()) {
					deleteFolder(resFolder);
				}
				for(File item:f.listFiles()){
					item.delete();
				}
				f.delete();
			}
		}
		return flag;
	}

	public static void deleteSitePicture(String sid) {
		// The picture is removed only while the SD card is ready; otherwise the file stays.
		if (SystemUtils.isSDcardReady()) {
			File f=new File(Constants.SD_SITES+sid+".png");
			if (f.exists()) {
				f.delete();
			}
		}
	}
	
}
