/*
 * Runs one background pass over the crash_log folder under the Cocos2dx SD card path. Each .dmp
 * dump is zipped beside itself and then removed, the newest .zip is sent over TCP to a crash
 * server, and older zips are trimmed. onCreate starts a worker thread that rescans once a second,
 * up to ten passes, until a pass sees a .zip; the thread then calls stopSelf through the static
 * service reference. uploadDmpFile builds a length-prefixed packet from the saved login account
 * and the zip bytes, compressDmp does the zipping, and toBigEndian encodes the lengths.
 */
package com.ellatia.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CrashService extends Service {

	/**
	 * Binding is not supported: all work starts from onCreate, so any client that binds gets null.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override 
    public void onCreate() { 
        super.onCreate(); 
        // Kept in a static field so the worker thread can stop this instance when its pass ends.
        service = this;
        Thread thread = new Thread() { 
            @Override 
            public void run() { 
            	Log.e("crash", "doInBackground begin");
                String rootPath = Cocos2dxHelper.getSdCardPath(); 
                try{ 
                	// The while test pre-decrements handleCount, so starting from 10 the body runs
                	// at most ten times, about ten seconds of sleeps in all. bHandled ends the
                	// loop early as soon as any .zip is seen.
                	int handleCount = 10;
                	Boolean bHandled = false;
                	do{ 
                		Thread.sleep(1000);
                		bHandled = false;
                        File dir = new File(rootPath + crashDir); 
                        if(dir.isDirectory()){                   	  
                        	File[] fileArray = dir.listFiles();
                        	// The dumps are sorted oldest first, so when dumps cannot be zipped,
                        	// the oldest ones are deleted first.
                        	Arrays.sort(fileArray, new CompratorByFirstModified());
                        	// dmpCount starts at the number of all entries in the folder, not just
                        	// dumps, and drops with each deletion. A dump that fails to zip is
                        	// removed only while this count is above five.
                        	int dmpCount = fileArray.length;
                        	for(File dmpfile: fileArray)
                        	{
                        		if(dmpfile.getName().endsWith(".dmp")){
                        			// A dump is deleted only after compressDmp reports a fully
                        			// written zip; on failure compressDmp has already removed its
                        			// partial zip.
                        			if(compressDmp(dmpfile)){
                        				dmpfile.delete();
                        				dmpCount--;
                        			}else if(dmpCount > 5){
                        				dmpfile.delete();
                        				dmpCount--;
                        			}
                        		}
                        	}
                        	// The folder is listed again so the zips just created are included,
                        	// this time newest first. Index 0 is the most recent zip and the only
                        	// one that may be uploaded.
                        	fileArray = dir.listFiles();                        	                    	
                        	Arrays.sort(fileArray, new CompratorByLastModified());              	
                        	// fileCount also counts time.log and any dumps left, so trimming stops
                        	// sooner than a count of zips alone would. Example: time.log plus
                        	// seven zips gives 8; the newest is kept and the next three are
                        	// deleted (8 to 7 to 6 to 5), leaving four zips.
                        	int fileCount = fileArray.length;
                        	int handleFileIndex = 0;	
                        	for(File file : fileArray){                           
                                if(file.getName().endsWith(".zip")){
                                	Log.e("crash", "handle file:" + file.getName());
                                	bHandled = true;
                                	if(handleFileIndex == 0){
                                		// upload at most once per hour
                                		long lastDate = 0;
                                		// time.log holds the epoch milliseconds of the last upload
                                		// on its first line and that zip's name on its second;
                                		// only the first line is read back.
                                		File timeFile = new File(rootPath + crashDir + "/time.log");
                                		if(timeFile.exists()){
                                			FileInputStream fin = null;
                                			try{                            				
                                				fin = new FileInputStream(timeFile);
                                				InputStreamReader ir = new InputStreamReader(fin);
                                				long longTime = 0;
                                				String strTime = new LineNumberReader(ir).readLine();
                                				// A missing or unparsable first line leaves lastDate
                                				// at 0, so the time check below passes and an upload
                                				// is attempted.
                                				if(strTime != null)
                                					longTime = Long.parseLong(strTime);
                                				lastDate = longTime;
                                				fin.close();
                                			} catch (IOException e) {
                                				e.printStackTrace();
                                			} catch (NumberFormatException e) {
                                				e.printStackTrace();
                                			} finally {
                                				if(fin != null){
                                					try { fin.close(); } catch (IOException e) { e.printStackTrace(); }
                                				}
                                			}
                                		}
                                		Date curDate = new Date(System.currentTimeMillis());
                                		long diff = curDate.getTime() - lastDate;                                		
                                		// 1000*60*60 is 3,600,000 ms. Example: a last upload 40
                                		// minutes ago gives a diff of 2,400,000, so nothing is
                                		// sent, yet bHandled is already true and the loop ends
                                		// after this pass.
                                		if(diff > 1000 * 60 * 60){
                                			Log.e("crash", "up load file:" + file.getName());
                                			Log.e("crash", "up load time:" + curDate);
                            				FileOutputStream fout;
											try {
												// The new timestamp is written before uploadDmpFile
												// runs, so an upload that then fails still starts a
												// new one-hour wait. If writing time.log fails, the
												// upload goes ahead anyway.
												fout = new FileOutputStream(timeFile);                            				
	                            				fout.write((curDate.getTime() + "\n").getBytes());
	                            				fout.write(file.getName().getBytes());
	                            				fout.close();
											} catch (IOException e) {
												e.printStackTrace();
												Log.e("crash", "up load file failed:" + file.getName());
											}
	                                		// uploadDmpFile deletes the zip only after a completed
	                                		// send of its own bytes; otherwise the zip stays for a
	                                		// later run.
	                                		uploadDmpFile(file);
                                		}
                                	}else if(fileCount > 5){
                                		file.delete();
                                		fileCount--;
                                		Log.e("crash", "too more files, delete file:" + file.getName());
                                	}
                                	handleFileIndex ++;                                	
                                }
                        	}                 	  
                        } 
                	}while(--handleCount > 0 && !bHandled);
                } catch (Exception e) { 
                    // Any exception escaping the scan, such as an interrupted sleep, abandons the
                    // pass and removes the whole crash folder with rm -r, dropping every dump, zip
                    // and time.log.
                    e.printStackTrace(); 
                    try { 
                        Runtime.getRuntime().exec(new String[]{"rm", "-r", rootPath + crashDir}); 
                    } catch (Exception ex) { 
                        ex.printStackTrace(); 
                    } 
                } 
                // Reached after the loop ends or after the cleanup, so the service stops itself
                // after one pass whether or not anything was uploaded.
                service.stopSelf();
                Log.e("crash", "doInBackground end");
            } 
        }; 
        thread.start();
    } 
	
	/**
	 * Builds one packet and writes it to the crash server over a plain TCP socket without reading
	 * any reply. pkgLen starts at 12 to cover the three 4-byte length fields. Example: account abc
	 * and a 1,000-byte zip give pkgLen 1,015. The total length sits at offset 0, the account
	 * length at 4, the account at 8, the crash length at 11 and the crash bytes at 15.
	 */
	public static void uploadDmpFile(File file){
    	byte[] info;
    	int pkgLen = 12;
    
    	int playerInfoLen = 0;
    	byte[] playerInfo = new byte[255];
    	
    	int crashDataLen = 0;
    	byte[] crashData = new byte[400000];
    	
    	String account = "unknown";
    	try {
			String rootPath = Cocos2dxHelper.getSdCardPath();
			// The account is read from profile/lastloginaccount into a 255-byte buffer. Its length
			// is taken from available() and capped at 255 so it fits that buffer.
			FileInputStream fin = new FileInputStream(rootPath + "profile/lastloginaccount");
			playerInfoLen = fin.available();
			fin.read(playerInfo);
			if(playerInfoLen > 255){
				playerInfoLen = 255;
				Log.e("crash", "account is too long:" + new String(playerInfo));
			}
			fin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// A missing or empty account file leaves the length at 0, so the literal unknown (7 bytes)
    	// is sent in its place.
    	if(playerInfoLen == 0)
    	{
    		playerInfo = account.getBytes();
    		playerInfoLen = playerInfo.length;
    	}
    	pkgLen += playerInfoLen;
    	Boolean isTooBig = false;
    	try {
			FileInputStream fin = new FileInputStream(file);
			crashDataLen = fin.available();
			// A zip over 400,000 bytes is not sent. A short text made of the file name, a colon
			// and the size replaces the data, and isTooBig keeps the file from being deleted after
			// the send.
			if(crashDataLen > 400000){
				Log.e("crash", "file is too big:" + file.getName());
				crashData = new String(file.getName() + ":" + crashDataLen).getBytes();
				pkgLen += crashData.length;
				crashDataLen = crashData.length;
				isTooBig = true;
			}
			else{
				pkgLen += crashDataLen;
				fin.read(crashData);
			}
			fin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
    	info = new byte[pkgLen];
    	    	
    	// packet: total length, account length, account, crash data length, crash data (lengths big-endian)
    	byte[] temp = toBigEndian(pkgLen);
		try {
			System.arraycopy(temp, 0,  info, 0,  temp.length);
			temp = toBigEndian(playerInfoLen);
			System.arraycopy(temp, 0,  info, temp.length,  temp.length);
			System.arraycopy(playerInfo, 0,  info, temp.length * 2,  playerInfoLen);
			temp = toBigEndian(crashDataLen);
			System.arraycopy(temp, 0,  info, temp.length*2+playerInfoLen,  temp.length);
			System.arraycopy(crashData, 0,  info, temp.length*3+playerInfoLen,  crashDataLen);
		} catch (Exception e) {
			e.printStackTrace();
		}	

    	String dmpip = "192.168.1.109";
    	int dmpport = 10240;
    	FileInputStream fin = null;
    	try {
			String rootPath = Cocos2dxHelper.getSdCardPath();
			// dmpip.txt under the SD card path may override the server. Its first line is split on
			// colons as host:port; with fewer than two parts the built-in host and port 10240
			// stay. A port that fails to parse keeps 10240, but the host from the file has already
			// been taken.
			fin = new FileInputStream(rootPath + "dmpip.txt");
			InputStreamReader ir = new InputStreamReader(fin);
			String ip = new LineNumberReader(ir).readLine();
			if(ip != null){
				ip = ip.trim();
				String[] ipport = ip.split(":");
				if(ipport.length >= 2){
					dmpip = ipport[0].trim();
					dmpport = Integer.parseInt(ipport[1].trim());
				}
			}
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fin != null){
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("crash", "start upload:" + file.getName());
		Log.e("crash", "upload data size:" + pkgLen);
		Socket s = new Socket();
		try {
			// The connect waits up to 5,000 ms. Only a connect and write that finish without an
			// IOException count as success and allow the delete below.
			s.connect(new InetSocketAddress(dmpip, dmpport), 5000);
			s.setSoTimeout(18000);
			OutputStream os = s.getOutputStream();
			os.write(info);
			os.close();
			s.close();
			Log.e("crash", "upload success:" + file.getName());
			if(!isTooBig){
				file.delete();
				Log.e("crash", "delete file:" + file.getName());
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("crash", "upload error:" + file.getName());
		} finally {
			// The socket is closed again in finally, so a failed connect or write still releases
			// it; closing an already closed socket has no effect.
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.e("crash", "end upload");
    }
		
	/**
	 * Writes x.dmp to x.dmp.zip in the same folder as a single entry named after the dump, copied
	 * in 8192-byte chunks. It returns true only when every step finished. On any exception it
	 * closes what was opened, deletes the partial zip and returns false, and the caller then keeps
	 * the dump unless the count limit applies.
	 */
	public static Boolean compressDmp(File dmpfile){
		FileOutputStream fileOutputStream = null;
		ZipOutputStream out = null;
		BufferedInputStream bis = null;
		File zipFile = null;
		try{
			String basedir = dmpfile.getParent() + "/";
			zipFile = new File(basedir + dmpfile.getName() + ".zip");
			fileOutputStream=new FileOutputStream(zipFile);
			CheckedOutputStream cos=new CheckedOutputStream(fileOutputStream, new CRC32());
			out = new ZipOutputStream(cos);  
			int BUFFER = 8192;
			bis = new BufferedInputStream(new FileInputStream(dmpfile)); 
			ZipEntry entry = new ZipEntry(dmpfile.getName());
			out.putNextEntry(entry);
			int readsize;
			byte data[] = new byte[BUFFER];
			while((readsize = bis.read(data, 0, BUFFER)) != -1)
			{
				out.write(data, 0, readsize);	
			}
			bis.close();
			// Closing the ZipOutputStream finishes the archive and closes the file stream beneath
			// it.
			out.close();
		} catch(Exception e){
			e.printStackTrace();
			try { if(bis != null) bis.close(); } catch(IOException ex){ ex.printStackTrace(); }
			try { if(out != null) out.close(); } catch(IOException ex){ ex.printStackTrace(); }
			try { if(fileOutputStream != null) fileOutputStream.close(); } catch(IOException ex){ ex.printStackTrace(); }
			if(zipFile != null) zipFile.delete();
			return false;
		}
		
		return true;
	}
	/**
	 * Most significant byte first. Example: 1,015 is 0x000003F7, giving the bytes 0x00, 0x00,
	 * 0x03, 0xF7.
	 */
	private static byte[] toBigEndian(int n) {  
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }
	
	private static CrashService service;
	/**
	 * Folder name appended to the SD card path; the dumps, the zips and time.log all live in it.
	 */
	static String crashDir = "crash_log";
	static Boolean bContinue = true;

	/**
	 * Orders files newest first by modification time; the zip pass uses it so that index 0 is the
	 * latest zip.
	 */
	static class CompratorByLastModified implements Comparator<File> {
	    @Override
	    public int compare(File f1, File f2) {
	        long diff = f1.lastModified() - f2.lastModified();
	        if (diff > 0)
	            return -1;
	        else if (diff == 0)
	            return 0;
	        else
	            return 1;
	    }

	    @Override
	    public boolean equals(Object obj){
	        return true;
	    }
	} 

	/**
	 * Orders files oldest first by modification time; the dump pass uses it.
	 */
	static class CompratorByFirstModified implements Comparator<File> {
	    @Override
	    public int compare(File f1, File f2) {
	        long diff = f1.lastModified() - f2.lastModified();
	        if (diff > 0)
	            return 1;
	        else if (diff == 0)
	            return 0;
	        else
	            return -1;
	    }

	    @Override
	    public boolean equals(Object obj){
	        return true;
	    }
	}
}
