/*
 * Packs a file or directory tree into a zip archive and extracts an archive into a directory. The
 * public zip derives a default archive name, opens the output stream and hands it to a recursive
 * walk that writes one entry per file and an empty, separator-terminated entry per subdirectory,
 * all named under the given prefix. unzip streams entries out one at a time, resolving each path
 * through resolveEntry, and reports the outcome as the string complete or failed instead of
 * throwing.
 */
package org.cocos2dx.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	
	/** 
	* zip压缩文件 
	* @param zipFileName：压缩包路径，为空时根据 sourcePath 生成
	* @param entryPrefix：压缩包内条目名称的前缀
	* @param sourcePath：需要压缩的文件或文件夹路径
	*/ 
	public static void zip(String zipFileName,String entryPrefix,String sourcePath) throws FileNotFoundException,IOException{ 
		
		// Default name examples: directory /a/dir gives /a/dir.zip, file /a/b.txt gives /a/b.zip,
		// and .rc, whose only dot is at index 0, gives .rc.zip.
		if(zipFileName == null || zipFileName.trim().equals("")){ 
			if(new File(sourcePath).isDirectory()){ 
				zipFileName = sourcePath + ".zip"; 
			}else if(new File(sourcePath).getName().lastIndexOf(".") > 0){ 
				zipFileName = sourcePath.substring(0, sourcePath.lastIndexOf(".")) + ".zip"; 
			}else{ 
				zipFileName = sourcePath + ".zip"; 
			} 
		} 
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName)); 
		try { 
			zip(zos,entryPrefix,sourcePath); 
		}catch (IOException e) { 
			throw e; 
		}finally{ 
			// Closing the stream also writes the zip central directory, without which the archive
			// cannot be read.
			if(zos != null)zos.close(); 
		} 
	}

	private static void zip(ZipOutputStream zos,String entryPrefix,String sourcePath) throws IOException{
		File file = new File(sourcePath);
		// The starting directory gets no entry of its own; its children sit directly under
		// entryPrefix, while each nested subdirectory extends the prefix with its name and a
		// separator before recursing.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(int i = 0; i < files.length; ++i){
				File f=files[i];
				if(f.isDirectory()){
					String dirPrefix=entryPrefix+f.getName()+File.separator;
					createZipNode(zos,dirPrefix);
					zip(zos,dirPrefix,f.getPath());
				}else{
					zipFile(zos, f,entryPrefix);
				}
			}
		} else {
			zipFile(zos, file,entryPrefix); 
		} 
	}
	
	private static void zipFile(ZipOutputStream zos,File file,String entryPrefix) throws IOException{
		InputStream is = null; 
		try { 
			//定义压缩后的名称
			ZipEntry entry = new ZipEntry(entryPrefix+file.getName()); 
			//将实体放入ZipOutputStream,并将写指针指向实体开始位置
			zos.putNextEntry(entry); 
			byte[] buff = new byte[2048]; 
			int csize = -1; 
			is = new FileInputStream(file); 
			//将压缩文件写入压缩包
			while((csize = is.read(buff,0,buff.length)) >= 0){ 
				zos.write(buff,0, csize); 
			} 
			zos.flush(); 
			zos.closeEntry(); 
		} catch (IOException e) { 
			throw e; 
		}finally{ 
			if(is != null)is.close(); 
		} 
	}
	
	private static void createZipNode(ZipOutputStream zos,String entryPrefix) throws IOException{
		ZipEntry entry=new ZipEntry(entryPrefix);
		zos.putNextEntry(entry);
		zos.closeEntry(); 
	}
	
	public static String unzip(String targetDir,String zipFileName){
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try{
			 // targetDir is concatenated rather than joined, so it must end with a separator or be
			 // empty.
			 zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(targetDir+zipFileName))); 
			 java.util.zip.ZipEntry entry; 
			 while((entry = zis.getNextEntry())!=null){ 
			     String fileName=entry.getName();
			     if(entry.isDirectory()){
			    	 File folder = resolveEntry(targetDir, fileName);  
			    	 folder.mkdirs();  
			    	 continue;
			     }
			     File file = resolveEntry(targetDir, fileName);
			     // Parent directories are created here because a file entry may come before its
			     // directory entry, or have none.
			     file.getAbsoluteFile().getParentFile().mkdirs();
			     fos=new FileOutputStream(file);
			     int ch;
			     byte[] buffer=new byte[1024];
			     while((ch=zis.read(buffer))!=-1){
			    	 fos.write(buffer, 0, ch);
			     }
			     fos.close();
			     zis.closeEntry();
			 } 
			 zis.close(); 
			 return "complete";
		}catch(java.io.IOException e){ 
			      e.printStackTrace();
					
					return "failed";
		}finally{
			try{
				if(fos != null)fos.close();
				if(zis != null)zis.close();
			}catch(IOException e){
			}
		}
	}

	private static File resolveEntry(String targetDir, String fileName) throws IOException {
		// Both paths are canonicalized so that .. segments and links are resolved before
		// comparing; an empty targetDir stands for the working directory.
		String basePath = new File(targetDir.length() == 0 ? "." : targetDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File out = new File(targetDir + fileName);
		String outPath = out.getCanonicalPath();
		// Example: targetDir /data/x/ with entry ../y resolves to /data/y, which lacks the prefix
		// /data/x/, so the IOException makes unzip return failed; the second test accepts an entry
		// that resolves to the base directory itself.
		if (!outPath.startsWith(basePath) && !(outPath + File.separator).equals(basePath)) {
			throw new IOException("Entry is outside of the target dir: " + fileName);
		}
		return out;
	}
}
