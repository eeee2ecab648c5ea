package com.galvovex.bjkx.server;

import com.lorraro.xeb.crypto.CipherUtils;
import com.lorraro.xeb.crypto.ContentCipher1;
import com.lorraro.xeb.crypto.ExpandedKeyAndIV;
import com.lorraro.xeb.crypto.XEBRC4Cipher;
import com.lorraro.xeb.crypto.XorCipher;
import com.lorraro.xeb.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.lzo_uintp;

/**
 * Test and stand-in server helper: writes a .xeb magazine issue in the format that the app's
 * com.lorraro.xeb.parser.XebParserImpl reads (37-byte header, 18-byte key area, block table of
 * 20-byte entries, then the blocks), encrypted with the app's own cipher classes. Text blocks are
 * GBK, LZO1X-compressed (org.anarres.lzo) and encrypted by the variant their encrypt byte selects;
 * image blocks carry width, height and colour, then the image with its first 128 bytes encrypted.
 * The output depends only on the calls made, so a file can be served again byte for byte.
 */
public class XebWriter {
	private static final int HEAD_SIZE = 37;
	private static final int KEY_AREA_SIZE = 18;
	private static final int ENTRY_SIZE = 20;
	private static final int[] DATE = { 2014, 1, 15 };
	private static final byte HEAD_ENCRYPT = 1;
	private static final byte[] APPEND = { 0, 0x5a };

	private final String markup;
	private final String version;
	private final Random random = new Random(0x5845425L);
	/** K: the block table's RC4 key, from which the content key and IV are made */
	private final byte[] key = new byte[16];
	private final ExpandedKeyAndIV contentKey;
	private final List<byte[]> entries = new ArrayList<byte[]>();
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private byte textEncrypt = 0;

	public XebWriter(String markup, String version) {
		this.markup = markup;
		this.version = version;
		random.nextBytes(key);
		contentKey = new ExpandedKeyAndIV(key, CipherUtils.getIvFromKey(key, 8), ContentCipher1.KEY_SIZE,
				ContentCipher1.IV_SIZE);
	}

	/**
	 * The encrypt byte of the text blocks added after this call: > 0 AES over the whole block; 0 the
	 * same up to 110 stored bytes, above that a 16-byte seed with AES, RC4 and XOR; < 0 seed, AES, RC4
	 * and XOR whatever the size.
	 */
	public void setTextEncrypt(int encrypt) {
		textEncrypt = (byte) encrypt;
	}

	/** A text block (0 page, 4 OPF, 6 contents, 22 TXT); returns its block id. */
	public int addText(int type, String text) {
		byte[] plain = text.getBytes(Charset.forName("GBK"));
		byte[] packed = new byte[plain.length + plain.length / 16 + 67];
		lzo_uintp packedLen = new lzo_uintp(packed.length);
		new LzoCompressor1x_1().compress(plain, 0, plain.length, packed, 0, packedLen);
		packed = Arrays.copyOf(packed, packedLen.value);
		byte[] stored;
		if (textEncrypt > 0 || (textEncrypt == 0 && packed.length <= 110)) {
			stored = packed;
			aes(stored, 0, stored.length);
		} else {
			stored = sealWithSeed(packed);
		}
		return add(type, textEncrypt, true, plain.length, stored);
	}

	/** An image block (2 JPEG, 5 cover, 20 GIF, 21 PNG); returns its block id. */
	public int addImage(int type, byte[] image, int width, int height) {
		byte[] stored = new byte[6 + image.length];
		putInt(stored, 0, width, 2);
		putInt(stored, 2, height, 2);
		System.arraycopy(image, 0, stored, 6, image.length);
		aes(stored, 6, Math.min(128, image.length));
		return add(type, (byte) 0, false, stored.length, stored);
	}

	/**
	 * The seeded variant: a 16-byte seed, then the LZO stream XOR-ed over its first 94 bytes with the
	 * seed's first two bytes in turn and RC4-ed with the seed; AES runs over the seed and the next 12
	 * (encrypt 0) or up to 94 (encrypt < 0) bytes as one stream.
	 */
	private byte[] sealWithSeed(byte[] packed) {
		int n = packed.length;
		byte[] sealed = new byte[16 + n];
		random.nextBytes(sealed);
		System.arraycopy(packed, 0, sealed, 16, n);
		XorCipher xor = new XorCipher();
		xor.init(sealed, 0, 2);
		xor.process(sealed, 16, sealed, 16, Math.min(94, n));
		XEBRC4Cipher rc4 = new XEBRC4Cipher();
		rc4.init(sealed, 0, 16);
		rc4.process(sealed, 16, sealed, 16, n);
		int count = Math.min(textEncrypt == 0 ? 28 : 110, n) - 16;
		aes(sealed, 0, 16 + (count > 0 ? count : 0));
		return sealed;
	}

	private int add(int type, byte encrypt, boolean text, int length, byte[] stored) {
		byte[] entry = new byte[ENTRY_SIZE];
		putInt(entry, 0, entries.size() + 1, 2);
		entry[2] = (byte) type;
		entry[3] = (byte) (type == 0 ? 1 : 0);
		entry[4] = encrypt;
		entry[5] = (byte) (text ? 1 : 0);
		putInt(entry, 6, data.size(), 4);
		putInt(entry, 10, length, 4);
		putInt(entry, 14, stored.length, 4);
		entries.add(entry);
		data.write(stored, 0, stored.length);
		return entries.size();
	}

	/** The whole file: header, key area, block table, blocks. */
	public byte[] toBytes() {
		int n = entries.size();
		int tableOff = HEAD_SIZE + KEY_AREA_SIZE;
		int dataOff = tableOff + n * ENTRY_SIZE;
		byte[] file = new byte[dataOff + data.size()];
		byte[] versionBytes = Arrays.copyOf(version.getBytes(Charset.forName("US-ASCII")), 5);
		putInt(file, 0, file.length, 4);
		byte[] markupBytes = markup.getBytes(Charset.forName("US-ASCII"));
		System.arraycopy(markupBytes, 0, file, 4, Math.min(5, markupBytes.length));
		System.arraycopy(versionBytes, 0, file, 9, 5);
		for (int at = 14; at <= 18; at += 4) {
			putInt(file, at, DATE[0], 2);
			file[at + 2] = (byte) DATE[1];
			file[at + 3] = (byte) DATE[2];
		}
		file[22] = HEAD_ENCRYPT;
		putInt(file, 23, n, 2);
		putInt(file, 29, tableOff, 4);

		// the key area: K encrypted with a key made of header fields, then the two append bytes
		byte[] headSeed = { (byte) DATE[1], (byte) DATE[2], (byte) DATE[0], (byte) (DATE[0] >> 8), APPEND[1],
				(byte) DATE[1], (byte) DATE[2], (byte) DATE[0], (byte) (DATE[0] >> 8), (byte) n, (byte) (n >> 8),
				HEAD_ENCRYPT, 0x09, 0x00, versionBytes[0], versionBytes[1] };
		ContentCipher1 cipher = new ContentCipher1();
		ExpandedKeyAndIV headKey = new ExpandedKeyAndIV(headSeed, headSeed, ContentCipher1.KEY_SIZE,
				ContentCipher1.IV_SIZE);
		cipher.init(true, headKey.getKey(), headKey.getIV());
		cipher.process(key, 0, file, HEAD_SIZE, 16);
		System.arraycopy(APPEND, 0, file, HEAD_SIZE + 16, 2);

		// each entry: RC4 with K over all 20 bytes, then AES over the first 4
		for (int i = 0; i < n; i++) {
			byte[] entry = entries.get(i).clone();
			putInt(entry, 6, dataOff + ByteUtil.fourByteToInt(entry, 6), 4);
			XEBRC4Cipher rc4 = new XEBRC4Cipher();
			rc4.init(key, 0, key.length);
			rc4.process(entry, 0, entry, 0, ENTRY_SIZE);
			aes(entry, 0, 4);
			System.arraycopy(entry, 0, file, tableOff + i * ENTRY_SIZE, ENTRY_SIZE);
		}
		System.arraycopy(data.toByteArray(), 0, file, dataOff, data.size());
		return file;
	}

	/** AES-128-CFB8 with the content key, started afresh as the parser does for each piece */
	private void aes(byte[] b, int off, int length) {
		ContentCipher1 cipher = new ContentCipher1();
		cipher.init(true, contentKey.getKey(), contentKey.getIV());
		cipher.process(b, off, b, off, length);
	}

	private static void putInt(byte[] b, int at, int value, int size) {
		for (int i = 0; i < size; i++) {
			b[at + i] = (byte) (value >> (8 * i));
		}
	}
}
