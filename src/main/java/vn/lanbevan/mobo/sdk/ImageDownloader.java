package vn.lanbevan.mobo.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloader {

	private static final String TAG = "ImageDownloader";


	/**
	 * Returns null on a non-200 status, on a missing entity, or on any exception. The client is
	 * closed in every path.
	 */
	public static Bitmap downloadBitmapApache(String url) {
		
		
		// Get an HTTP client
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		// Perform a GET request
		HttpGet getRequest = new HttpGet(url);
		Bitmap bitmap = null;
		try {

			HttpResponse response = client.execute(getRequest);

			// Get the status of the operation
			int statusCode = response.getStatusLine().getStatusCode();

			// If the operation was not successful, abort
			if (statusCode != HttpStatus.SC_OK) {
				Log.d(TAG, "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return bitmap;
			}

			// If the response does not contains content, abort
			HttpEntity entity = response.getEntity();
			if (entity != null) {

				// Get content stream of the entity
				InputStream inputStream = null;
				try {
					// Read the content stream
					inputStream = entity.getContent();

					// Decode stream data back into a bitmap
					bitmap = BitmapFactory.decodeStream(inputStream);

					// Returning here still runs the finally block below, which closes the stream
					// and consumes the entity.
					return bitmap;
				} catch (Exception e) {
					// Print the error; the connection is released below
					e.printStackTrace();
				} finally {
					// Guarantee that the InputStream will be closed
					if (inputStream != null) {
						inputStream.close();
					}

					// Consume the content of the response
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// In case of exception: abort!
			getRequest.abort();
			Log.d(TAG,
					"Error while retrieving bitmap from " + url
							+ e.toString());
			return null;
		} finally {
			// Close the client
			if (client != null) {
				client.close();
			}
		}

		return bitmap;
	}

	public static Bitmap downloadBitmap(String url){

		Bitmap bitmap = null;

		// Rejects null, empty and anything not starting with "http", which still lets "https"
		// through.
		if(url == null || "".equals(url) || !url.startsWith("http"))
			return null;

		HttpURLConnection con = null;
		try {
	        URL mURL = new URL(url);
	        con = (HttpURLConnection) mURL.openConnection();
	        con.setDoOutput(false);
	        con.setDoInput(true);
	        con.setRequestMethod("GET");
	        con.connect();
	        // The whole body is held in memory before decoding. For example, a 1 MB image fills
	        // about 256 reads of 4096 bytes.
	        InputStream in = con.getInputStream();
	        DataInputStream myInput = new DataInputStream(in);
	        // Read the whole body; available() only reports already buffered bytes
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        byte[] chunk = new byte[4096];
	        int count;
	        while ((count = myInput.read(chunk)) != -1) {
	            buffer.write(chunk, 0, count);
	        }
	        byte[] bufferData = buffer.toByteArray();
	        // decodeByteArray returns null when the bytes are not an image.
	        bitmap = BitmapFactory.decodeByteArray( bufferData, 0, bufferData.length );
	        myInput.close();
	        con.disconnect();
	        
		} catch (Exception e) {
			// Any exception, including an error status raised by getInputStream, makes this method
			// return null.
			if(con != null) {
	            con.disconnect();
	        }
		}
		return bitmap;
	}

	/**
	 * Keeps skipping when the wrapped stream's skip returns 0, reading one byte to tell a stall
	 * from end of stream. It returns less than total only at end of stream. For example, with
	 * total 10, skips of 6 then 0 plus one read give 7, and the loop continues.
	 */
	static class SkipInputStream extends FilterInputStream {
		public SkipInputStream(InputStream in) {
			super(in);
		}
 
		@Override
		public long skip(long total) throws IOException {
			long skipped = 0;
			while (skipped < total) {
				long skip = in.skip(total - skipped);
				if (skip == 0) {
					skip = 1;
					if (read() < 0) {
						break;
					}
				}
				skipped += skip;
			}
			return skipped;
		}
	}
}
