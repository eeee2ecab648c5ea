package com.lorraro.xeb.lzo;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class Lzo1xDecompressorTest {

	@Test
	public void brokenInputGivesAnErrorCodeNotAnException() {
		Random random = new Random(7);
		for (int i = 0; i < 200; i++) {
			byte[] src = new byte[1 + random.nextInt(300)];
			random.nextBytes(src);
			byte[] dst = new byte[random.nextInt(400)];
			Int len = new Int(dst.length);
			int result = new Lzo1xDecompressor().decompress(src, 0, src.length, dst, 0, len);
			assertTrue(result <= 0);
		}
	}
}
