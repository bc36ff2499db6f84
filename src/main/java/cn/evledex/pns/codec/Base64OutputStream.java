package cn.evledex.pns.codec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * @category 对OutputStream进行装饰以支持数据的Base64编码
 * 
 *           <pre>
 * 使用示例
 * public class Base64EncoderExample
 * {
 *   public static void main(String[] args) throws IOException
 *   {
 *     OutputStream enc64out = new Base64OutputStream(System.out);
 * 
 *     // Getting the bytes to encode.
 *     byte[] binaryData = "Hello, this is some binary data"
 *       .getBytes(Charset.forName("UTF-8"));
 * 
 *     // Generating the data for the example.
 *     for (int i = 0; i &lt; 1000; i++)
 *     {
 *       enc64out.write(binaryData);
 *     }
 * 
 *     // Close the stream so that padding are added where necessary.
 *     enc64out.close();
 *   }
 * }
 * 
 * 
 * // Getting the bytes to encode.
 * byte[] binaryData = "Hello, this is some binary data"
 *   .getBytes(Charset.forName("UTF-8"));
 * ByteArrayOutputStream baos = new ByteArrayOutputStream();
 * OutputStream enc64out = new Base64OutputStream(baos);
 * 
 * enc64out.write(binaryData);
 * 
 * // Close the stream so that padding are added where necessary.
 * enc64out.close();
 * 
 * byte[] base64Data = baos.toByteArray();
 * 
 *           </pre>
 * 
 */
public class Base64OutputStream extends FilterOutputStream {

	/**
	 * @category 用于编码或解码的缓冲区
	 */
	private byte[] buffer;

	/**
	 * @category 缓冲区当前位置
	 */
	private int bufferPos;

	/**
	 * @category 缓冲区长度：编码为3，解码为4
	 */
	private int bufferLength;

	/**
	 * @category 一行Base64字符进行换行
	 * <p>非RFC标准</p>
	 */
	private boolean breakLines;

	/**
	 * @category 操作标志：编码/解码
	 */
	private boolean encoding;

	/**
	 * @category 当前行的字符长度
	 */
	private int lineLength;

	/**
	 * @category 传递-无操作
	 */
	private boolean passThrough;

	/**
	 * @category 编码/解码后的输出缓冲区
	 * 
	 */
	private byte[] encodedBuffer;

	/**
	 * @category base64的输入输出选项，如：
	 *           <p>
	 *           8：不按76字符换行
	 *           <p>
	 *           1：编码模式，否则为解码模式
	 * 
	 */
	private int options;

	/**
	 * @category base64协议字符表(用于编码)
	 */
	private byte[] encodeTable;

	/**
	 * @category base64协议字符表(用于解码)
	 */
	private byte[] decodeTable;

	/**
	 * @category 使用默认Base64配置(编码)装饰OutputStream
	 * 
	 * @param out
	 */
	public Base64OutputStream(OutputStream out) {
		this(out, 1);
	}

	/**
	 * @category 使用用户自定义Base64配置装饰OutputStream
	 * 
	 * @param out
	 * @param options
	 */
	public Base64OutputStream(OutputStream out, int options) {
		super(out);
		this.breakLines = ((options & 8) != 8);
		this.encoding = ((options & 1) == 1);
		// Encoding gathers 3 input bytes per group and decoding gathers 4 characters. The 4-byte
		// encodedBuffer fits the output of either.
		bufferLength = (encoding ? 3 : 4);
		buffer = new byte[bufferLength];
		bufferPos = 0;
		lineLength = 0;
		passThrough = false;
		encodedBuffer = new byte[4];
		this.options = options;
		encodeTable = Base64Codec.encodeTable(options);
		decodeTable = Base64Codec.decodeTable(options);
	}

	/**
	 * @category 缓冲区写操作
	 * 
	 * @throws IOException
	 */
	public void flushBuffer() throws IOException {
		// In encode mode a leftover 1 or 2 bytes are written as a final short block. In decode
		// mode leftover characters mean the input did not end on a 4-character boundary.
		if (bufferPos > 0) {
			if (encoding) {
				out.write(Base64Codec.encodeBlock(encodedBuffer, buffer,
						bufferPos, options));
				bufferPos = 0;
			} else {
				throw new IOException("Base64 input not properly padded.");
			}
		}
	}

	/**
	 * @category 写出缓冲区中剩余的字节后关闭流
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Flushing must come before super.close() so the last partial group reaches the wrapped
		// stream. buffer and out are cleared afterwards.
		flushBuffer();
		super.close();
		buffer = null;
		out = null;
	}

	/**
	 * @category Base64编码或解码后将一个字节写入到底流中
	 * 
	 * @param theByte
	 * @throws IOException
	 */
	public void write(int theByte) throws IOException {
		if (passThrough) {
			out.write(theByte);
		} else if (encoding) {
			buffer[bufferPos++] = (byte) theByte;
			if (bufferPos >= bufferLength) {
				out.write(Base64Codec.encodeBlock(encodedBuffer, buffer,
						bufferLength, options));
				// Each full group gives 4 characters, so with line breaks on a newline follows
				// every 19 groups (76 characters).
				lineLength += 4;
				if (breakLines && lineLength >= 76) {
					out.write('\n');
					lineLength = 0;
				}
				bufferPos = 0;
			}
		} else if (decodeTable[(theByte & 0x7f)] > -5) {
			buffer[bufferPos++] = (byte) theByte;
			if (bufferPos >= bufferLength) {

				// A full group of 4 characters decodes to len bytes, which are written at once.
				int len = Base64Codec.decode(buffer, 0, encodedBuffer, 0,
						options);
				out.write(encodedBuffer, 0, len);
				bufferPos = 0;
			}
		} // 空白字符忽略，其他非法字符抛出异常
		else if (decodeTable[(theByte & 0x7f)] != -5) {
			throw new IOException("Invalid character in Base64 data.");
		}
	}

	/**
	 * @category 将Base64编码的字节写入到底流
	 * 
	 * @param theBytes
	 * @param offset
	 * @param len
	 * @throws IOException
	 */
	public void write(byte[] theBytes, int offset, int len) throws IOException {
		if (passThrough) {
			out.write(theBytes, offset, len);
		} else {
			// Each byte goes through write(int) so grouping, line counting and character checks
			// match single-byte writes.
			for (int i = 0; i < len; i++) {
				write(theBytes[(offset + i)]);
			}
		}
	}
}
