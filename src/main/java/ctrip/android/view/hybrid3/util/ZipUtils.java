/*
 * Compresses and decompresses whole byte arrays in memory using the GZIP format, so callers never
 * handle files or streams themselves. Both methods wrap a byte-array stream in a GZIP stream, log
 * any IOException through Hybridv3LogUtils and close the GZIP stream in a finally block.
 */
package ctrip.android.view.hybrid3.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {
	private static final String tag = "CtripHybrid3-ZipUtils";
	
	//压缩
    public static byte[] compress(byte[] data) {      
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();      
	    GZIPOutputStream gzip =null;  
	    try {  
	        gzip = new GZIPOutputStream(outputStream);  
	        gzip.write(data);  
	    } catch (IOException e) {  
	        e.printStackTrace(); 
	        Hybridv3LogUtils.log(tag,"ZipUtils compress Exception "+e.getMessage(),e);
	    } finally {  
	        if (gzip != null) {  
	            try {  
	                gzip.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }
        // Closing the GZIP stream in the finally block writes its trailer, which is why the array
        // is taken only after that block. On an IOException the bytes written so far are returned.
        return outputStream.toByteArray();          

    }  
    
	//解压缩
	public static byte[] uncompress(byte[] data) {  
	    // A null or empty input returns null before any stream is created. Any IOException below
	    // also returns null, for example input that is not GZIP data.
	    if(data==null||data.length<1){
	    	return null;
	    }
	    ByteArrayOutputStream out = new ByteArrayOutputStream();  
	    ByteArrayInputStream in = new ByteArrayInputStream(data);  
	    GZIPInputStream ungzip = null;  
	    try {  
	        ungzip = new GZIPInputStream(in);  
	        byte[] buffer = new byte[2048];  
	        int n;  
	        while ((n = ungzip.read(buffer)) != -1) {  
	            out.write(buffer, 0, n);  
	        }
	       
	    } catch (IOException e) {  
	        e.printStackTrace();
	        Hybridv3LogUtils.log(tag, "ZipUtils uncompress Exception "+e.getMessage(), e);
	        return null; 
	    } finally {  
	        if (ungzip != null) {  
	            try {  
	                ungzip.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    } 
	    
	    return out.toByteArray();          
	}
}
