package com.lorraro.xeb.crypto;

import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebHeaderInfo;

public class XEBDecipher {
	private static final int IV_SIZE = 8;
	private static final int LEADING_SIZE = 4;
	private ExpandedKeyAndIV eFreeKeyAndIV;
	private ContentCipher1 contentCipher;
	private XEBRC4Cipher xrc4;
	private XorCipher xor;
	
	private final int BLOCK_IMAGE_HEADER_SIZE = 6;
	private final int CHECK_SIZE = 110;
	private final int ENCRYPT_IMAGE_LENGTH = 128;
	private final int ENCRYPT_SIZE = 110;
	private final int UN_ENCRYPT_SIZE = 28;
	private final int RESERVE_SIZE = 16;
	
	public XEBDecipher(){
		contentCipher = new ContentCipher1();
		xrc4 = new XEBRC4Cipher();
		xor = new XorCipher();
	}
	
	private int getCompressLen(XebBlockInfo bi) {
		return ((bi.getXbiEncrypt() == 0x00) && bi.getXbiComLength() <= CHECK_SIZE)
				|| bi.getXbiEncrypt() > 0x00 ? bi.getXbiComLength()
				: bi.getXbiComLength() - RESERVE_SIZE;
	}
	
	public void decryptBlockTable(byte[] blocks, byte[] rc4Key) throws Exception{
		contentCipher.init(false, eFreeKeyAndIV.getKey(), eFreeKeyAndIV.getIV());
		contentCipher.process(blocks, 0, blocks, 0, 4);

		xrc4.init(rc4Key, 0, rc4Key.length);
		xrc4.process(blocks, 0, blocks, 0, blocks.length);
	}
	
	
	public void decryptImage(XebBlockInfo bk, byte[] inputData, int dataSize) throws Exception {
		int remaingData = bk.getXbiComLength() - BLOCK_IMAGE_HEADER_SIZE;
		int encryptLen = remaingData < 168 ? remaingData
				: ENCRYPT_IMAGE_LENGTH;

		contentCipher.init(false, eFreeKeyAndIV.getKey(), eFreeKeyAndIV.getIV());

		// 去掉图片块头部
		System.arraycopy(inputData, BLOCK_IMAGE_HEADER_SIZE, inputData, 0, remaingData);
		
		if (encryptLen > 0) {
			int realCount = dataSize > encryptLen ? encryptLen : dataSize;
			contentCipher.process(inputData, 0, inputData, 0, realCount);
			encryptLen -= realCount;
		}
	}

	public void decryptText(XebBlockInfo bk, byte[] inputData, int dataSize) throws Exception {
		int hasProcessSize = 0;
		int encryptCount;
		
		int encryptType = bk.getXbiEncrypt(); //XEB_DECRYPT_SETTING

		if ((encryptType == 0x00 && bk.getXbiComLength() <= CHECK_SIZE) || encryptType > 0x00) { // 整块只做AES解密

			contentCipher.init(false, eFreeKeyAndIV.getKey(), eFreeKeyAndIV.getIV());
			contentCipher.process(inputData, 0, inputData, 0, dataSize);

		} else { // AES + RC4 + XOR
			
			int size = Math.min(encryptType == 0x00 ? UN_ENCRYPT_SIZE : ENCRYPT_SIZE, getCompressLen(bk));
			int ucompressSize = Math.min(ENCRYPT_SIZE - RESERVE_SIZE, getCompressLen(bk));

			byte[] leadingFour = new byte[RESERVE_SIZE];

			System.arraycopy(inputData, 0, leadingFour, 0, leadingFour.length);

			// 基于 userID (eFreeLable, varName) 与 userMd5(key)生成的密钥生成密钥
			contentCipher.init(false, eFreeKeyAndIV.getKey(), eFreeKeyAndIV.getIV());
			contentCipher.process(leadingFour, 0, leadingFour, 0, leadingFour.length);

			// init RC4
			size -= leadingFour.length;
			byte[] realRC4ID = leadingFour;
			xrc4.init(false, realRC4ID, realRC4ID);

			xor.init(realRC4ID, 0, 2);

			int out_offset = 16;

			// 复制数据
			// 由于可变header，所以要从0开始复制
			System.arraycopy(inputData, out_offset, inputData, 0,inputData.length - out_offset);
			hasProcessSize += dataSize - RESERVE_SIZE;
			if (hasProcessSize < 0)
				hasProcessSize = 0;
			
			if (size > 0) { // AES
				encryptCount = Math.min(hasProcessSize, size);
				contentCipher.process(inputData, 0, inputData, 0, encryptCount);
				size -= encryptCount;
			}
			// RC4
			xrc4.process(inputData, 0, inputData, 0, hasProcessSize);
			if (ucompressSize > 0) {// XOR
				encryptCount = Math.min(hasProcessSize, ucompressSize);
				xor.process(inputData, 0, inputData, 0, encryptCount);
				ucompressSize -= encryptCount;
			} else {
				xor = null;
			}
			
		}

	}

	public void init(XebHeaderInfo fh, byte[] keyBuff, byte[] eFreeLable) {

		byte[] realUserMd5 = new byte[] {
				(byte)fh.getCreateDate().get(2),
				(byte)fh.getCreateDate().get(3),
				(byte)fh.getCreateDate().get(1),
				(byte) (fh.getCreateDate().get(1) >> 8),
				eFreeLable[1],
				(byte)fh.getModifyDate().get(2),
				(byte)fh.getModifyDate().get(3),
				(byte)fh.getModifyDate().get(1),
				(byte) (fh.getModifyDate().get(1) >> 8),
				(byte)fh.getBlockNum(),
				(byte) ((fh.getBlockNum()) >> 8),
				(byte)fh.getEncrypt(), 0x09, 0x00,
				(byte)fh.getVersion().getBytes()[0],
				(byte)fh.getVersion().getBytes()[1]

		};

		ExpandedKeyAndIV entryKeyAndIV = new ExpandedKeyAndIV(realUserMd5,
				realUserMd5, ContentCipher1.KEY_SIZE, ContentCipher1.IV_SIZE);

		contentCipher.init(false, entryKeyAndIV.getKey(), entryKeyAndIV.getIV());
		contentCipher.process(keyBuff, 0, keyBuff, 0, ContentCipher1.KEY_SIZE);


		realUserMd5 = CipherUtils.getIvFromKey(keyBuff, IV_SIZE);

		eFreeKeyAndIV = new ExpandedKeyAndIV(keyBuff, realUserMd5, ContentCipher1.KEY_SIZE,
				ContentCipher1.IV_SIZE);
	}

	public void release(){
		eFreeKeyAndIV = null;
		contentCipher = null;
		xrc4 = null;
		xor = null;
	}
	
	
}
