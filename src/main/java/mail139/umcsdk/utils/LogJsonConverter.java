package mail139.umcsdk.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A serializable log record as text (Base64 of its serialized form) and back.
 */
public class LogJsonConverter {
	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closed before the bytes are taken so that buffered data has been written into them.
		out.close();
		// NO_WRAP output is decoded with the same flag in deserialize.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * @throws java.io.StreamCorruptedException when the text is no serialized record
	 */
	public static Object deserialize(String text) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// A class that is missing on this side surfaces as an IOException.
			throw new IOException(e);
		} finally {
			// Closes the stream whether or not reading succeeds.
			in.close();
		}
	}
}
