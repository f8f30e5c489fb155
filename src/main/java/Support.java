import java.io.DataInputStream;
import java.io.IOException;

/**
 * Readers for the palette image header used by "/t" (loadMatchStep step 23) and by
 * GameUtil.loadImage. Both values are stored as 4 bytes, least significant byte first.
 */
final class Support {

	/**
	 * Reads a 4-byte little-endian integer (image width and height).
	 */
	public static int readInt(DataInputStream in) throws IOException {
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		int b3 = in.readUnsignedByte();
		return b0 | b1 << 8 | b2 << 16 | b3 << 24;
	}

	/**
	 * Reads one palette entry stored as the bytes blue, green, red, alpha and returns it as
	 * 0xAARRGGBB. An alpha byte of 0 marks a transparent colour.
	 */
	public static int readColor(DataInputStream in) throws IOException {
		return readInt(in);
	}
}
