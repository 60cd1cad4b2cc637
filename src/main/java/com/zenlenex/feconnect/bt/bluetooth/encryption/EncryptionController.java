/*
 * Keeps one shared cipher state: a key set by callers and a 16-byte random IV created at
 * construction. Each aes_cfb8 call encrypts or decrypts with the current key and IV, then rolls
 * the IV forward from that call's ciphertext. Both peers must therefore process chunks in the same
 * order.
 */
package com.zenlenex.feconnect.bt.bluetooth.encryption;

import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class EncryptionController {

    private static EncryptionController mInstance = null;
    private byte[] mMyKey;
    private byte[] mMyIV;
    private byte[] mKey;
    private byte[] mIV;


    public EncryptionController() {
		initHidden();
	}

	/**
	 * Created lazily on first call, then the same instance is returned.
	 */
	public static EncryptionController sharedManager() {
		if (mInstance == null)
			mInstance = new EncryptionController();
		return mInstance;
	}
	
	

	private void initHidden() {
		mMyIV = generateRandomInitilizationVector();
	}
	
	public byte[] getMyKey() {
		return mMyKey;
	}

	public void setMyKey(byte[] MyKey) {
		this.mMyKey = MyKey;
	}

	public byte[] getMyIV() {
		return mMyIV;
	}

	public void setMyIV(byte[] MyIV) {
		this.mMyIV = MyIV;
	}

    /**
     * Unlike getMyIV, replaces a null IV with a fresh random one.
     */
    public byte[] getIV() {
        if (mMyIV == null) {
            mMyIV = generateRandomInitilizationVector();
        }

        return mMyIV;
    }

	public byte[] generateRandomInitilizationVector() {
		byte[] IV = new byte[16];
		new SecureRandom().nextBytes(IV);
		return IV;
	}
	
	/**
	 * A null result from Crypto is reported as an IOException, and the IV is left unchanged.
	 */
	public byte[] aes_cfb8(boolean performEncryption, byte[] cleartext) throws IOException {
		Crypto cryptDude = new Crypto();
		byte[] result;
		
		if (performEncryption) {
			result = cryptDude.encrypt(cleartext, mMyIV, mMyKey);
			if (result == null) throw new IOException("Encryption failed");
			mMyIV = buildNewIV(result); // used for next transmission
		}
		else {
			result = cryptDude.decrypt(cleartext, mMyIV, mMyKey);
			if (result == null) throw new IOException("Decryption failed");
			// The input is the ciphertext here, so the receiver's IV tracks the sender's.
			mMyIV = buildNewIV(cleartext); // used for next transmission
		}
		
		return result;
	}

	/**
	 * Appends chunk to the current IV and keeps the last 16 bytes; a 5-byte chunk yields the IV's
	 * last 11 bytes plus those 5, and an empty chunk returns the IV unchanged.
	 */
	public byte[] buildNewIV(byte[] chunk) throws IOException {

		byte[] result;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(mMyIV);
		baos.write(chunk);
		result = baos.toByteArray( );
		byte[] ivarray = new byte[16];
		System.arraycopy(result, result.length - 16, ivarray, 0, 16);
		
		return ivarray;
	}

}
