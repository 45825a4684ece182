/*
 * Talks to a sensor over a serial link. request writes the command encoded with the current
 * sequence number and reads the reply. If the reply echoes that number, getResponse collects the
 * answer: it unstuffs each frame, checks its CRC, sends ACK or NAK, and keeps reading while the
 * control byte or status asks for more. Frames marked 0xc1 go through parseFrame, which copies a
 * length-prefixed payload into the payloads list. The sequence, payload list, retry count and page
 * counters are static, so all instances share them.
 */
package com.alvetor.sensor;

import com.ixrefen.protocol.codec.ByteAccumulator;
import com.ixrefen.protocol.codec.FrameCodec;
import com.ixrefen.protocol.codec.HexUtil;
import java.util.Vector;

public class IxrefenReader extends ProtocolBase implements CodeTables {

	public static byte[] payload;
	
	/**
	 * Sent in each request and raised by one each time isExpectedReply sees a match; as a byte it
	 * wraps from 127 to -128.
	 */
	public static byte sequence = (byte) 0x01; 

	private int declaredLength = 2;

	SerialLink transport = null;

	byte[] result = null;
	
	public byte[] response = null;
	
	public byte[] cachedFrame = null;
	
	public byte[] pendingFrame = null;

	private FpsController sink = null;
	
	public boolean active = false;
	public boolean complete = false;
	public boolean aborted = false;

	public static Vector payloads = new Vector(1);
	
	public static int retries = 0, pageCount = 0, pageNumber = 0;
	
	
	public IxrefenReader(SerialLink connection) {
		transport = connection;
	}

	public byte[] request() throws Exception {
		byte[] chunk = encodeCommand(sequence);
		return sendAndRead(new byte[][]{chunk}, sequence);
	}


	private byte[] sendAndRead(byte[][] frame, byte type) throws Exception {

		// Cleared first, so a batch whose replies never match returns null rather than an earlier
		// result; with several frames the last matching reply wins.
		result = null;
		for (int i = 0; i < frame.length; i++) {
			transport.drain();
			transport.writeFrame(frame[i], (byte) 0x00, false);

			if(isExpectedReply(type))
				result = getResponse();
		}
		return result;
	}


	private boolean isExpectedReply(byte type) throws Exception {
		boolean proceed = false;
		byte[] raw = transport.readAckNak();

		if(raw.length >= 3){
			byte[] body = new byte[raw.length - 2];
			System.arraycopy(raw, 2, body, 0, body.length);
			byte[] inner = FrameCodec.unstuff(body);

			// A match needs 0xe2 in the second raw byte and the sent type as the first unstuffed
			// byte; replies under three bytes never match.
			if(raw[1] == (byte) 0xe2 && inner != null && inner.length > 0 && inner[0] == type){
				sequence++;
				proceed = true;
			}
		}
		return proceed;
	}

	public void sendAck(byte cksum) throws Exception{
		byte[] chunk = encodeTypeB(cksum);
		transport.writeFrame(chunk, (byte) 0x00, false);		
	}
	
	public void sendNak(byte cksum) throws Exception{
		byte[] chunk = encodeTypeC(cksum);
		transport.writeFrame(chunk, (byte) 0x00, false);		
	}

	
	private byte[] parseFrame(byte[] raw){
		try {
			// The length is stored low byte first: raw[1]=0x00 and raw[2]=0x08 give "0800", which
			// is 2048. If raw is too short the exception is swallowed and the previous value
			// stays.
			declaredLength = Integer.parseInt(HexUtil.toHex(new byte[]{ raw[2], raw[1] }), 16);					
		} catch (Exception ex) {}
		
		// Integer division plus one: 2048 gives 3, 1000 gives 1, and the default of 2 gives 1.
		pageCount = (declaredLength/1024) + 1;
		pageNumber = 0x01;
		allocatePages(pageCount);

		String footer = "FFFFFFFF02";
		requireRange(raw, 0, 20);
		// The footer is searched in the hex text of the first 20 bytes, so the character index
		// after it is halved to give a byte offset: a footer starting at byte 3 starts at
		// character 6, ends at character 16, and gives offset 8.
		int index = HexUtil.toHex(raw, 0, 20).indexOf(footer) + footer.length();
		int offset = index/2;
		//read next 2 bytes; the data length
		
		requireRange(raw, offset, 2);
		int len = FrameCodec.readHexInt(raw, offset, false);
		requireRange(raw, offset + 2, len);
		payload = new byte[len];
		
		//shift position by 2 next; and start reading data
		offset += 2;
		System.arraycopy(raw, offset, payload, 0, payload.length);						
		payloads.addElement(payload);						 

		//now get how many remaining bytes to offset.

		offset += payload.length;

		byte[] tail = new byte[12];
		requireRange(raw, offset, 9);
							
		// The two bytes at positions 7 and 8 past the payload pick the gap: 0x00 then 0x0a skips 7
		// bytes, anything else skips 3. At least 12 bytes must remain afterwards or requireRange
		// throws.
		if((raw[offset + 7] == 0x00 && raw[offset + 8] == 0x0a))
			offset += 7;
			else
			offset += 3;
				
		requireRange(raw, offset, tail.length);
		System.arraycopy(raw, offset, tail, 0, tail.length);						

		byte[] strippedArray = new byte[raw.length - offset];						
		System.arraycopy(raw, offset, strippedArray, 0, strippedArray.length);						
		
		return strippedArray;
	}

	private void allocatePages(int pageCount) {
	}

	private static void requireRange(byte[] buf, int offset, int length) {
		if (offset < 0 || length < 0 || offset > buf.length - length)
			throw new RuntimeException("Malformed Ixrefen frame");
	}

	/**
	 * Returns a raw frame rather than the collected bytes: every frame of 25 bytes or fewer
	 * replaces response, but among longer frames only the first one in this call does.
	 */
	public byte[] getResponse() throws Exception{
	
		ByteAccumulator byteArray = new ByteAccumulator();

		int size = 0, pg = 0;
		retries = 0;
		byte[] rxSignal;
	    
		boolean more = false;

		try{
			do{			
				rxSignal = transport.readFrame((byte) 0x02, (byte) 0x03);
				if(rxSignal == null || rxSignal.length == 0){
					throw new RuntimeException("Not able to receive Ixrefen Response");
				}
				if(rxSignal.length < 4){
					throw new RuntimeException("Malformed Ixrefen frame");
				}
				
				DebugLog.log("Got STX & ETX");

				//first part data
				if(rxSignal.length > 25){
					if(size < 1){
						response = rxSignal;
						size ++;
					}
				}else
					response = rxSignal;

				byte csByte = rxSignal[1];

				//Get the body after the first two bytes, without the last two.
				byte[] rawArray = new byte[rxSignal.length - 4];
				System.arraycopy(rxSignal, 2, rawArray, 0, rawArray.length);

				//Destuff
				byte[] rawArrayDestuffed = FrameCodec.unstuff(rawArray);
				if(rawArrayDestuffed == null || rawArrayDestuffed.length < 3){
					throw new RuntimeException("Malformed Ixrefen frame");
				}

				//Perform CRC check
				byte[] rawArrayDestuffedBlk = new byte[rawArrayDestuffed.length - 3];
				// The CRC covers the unstuffed bytes between the first byte and the final two, and
				// it is compared byte for byte with those final two.
				System.arraycopy(rawArrayDestuffed, 1, rawArrayDestuffedBlk, 0, rawArrayDestuffedBlk.length);

				byte[] chkSum = FrameCodec.crc16(rawArrayDestuffedBlk);

				if (chkSum[0] == rawArrayDestuffed[rawArrayDestuffed.length - 2] && chkSum[1] == rawArrayDestuffed[rawArrayDestuffed.length - 1]) {

					sendAck(rawArrayDestuffed[0]);

					//reset
					retries = 0;						
					DebugLog.log("CRC OK ");
					
					byte status = rawArrayDestuffed[1];
					// Any control byte except 0xA1 and 0xE1 keeps the loop going, and status 0x71
					// does too; 0x71 frames add no data.
					if (FrameCodec.isNotReserved(csByte) || status == 0x71)
						more = true;
					else
						more = false;

					if (status != 0x71) {
						byte[] strippedArray = new byte[rawArrayDestuffed.length - 3];
						System.arraycopy(rawArrayDestuffed, 1, strippedArray, 0, strippedArray.length);

						if(csByte != (byte) 0xc1){
							pg++;
							byteArray.appendBytes(strippedArray);												
							
							pageCount = (declaredLength/1024) + 1;
							pageNumber = pg;
							
						} else {
							byteArray.appendBytes(parseFrame(strippedArray));
							pg = 1;
						}
					}

				} else {

					// A bad CRC is NAKed up to three times in a row. The fourth failure is ACKed
					// anyway and the count is reset, so the loop then ends unless the last good
					// frame asked for more.
					if(retries >= 3){
						sendAck(rawArrayDestuffed[0]);
						retries = 0;
					}else{
						sendNak(rawArrayDestuffed[0]);								
						retries ++;
					}
					DebugLog.log("CRC Failed ");										
				}										
			}while(more || retries > 0);
		}catch(Exception eR){ 
			DebugLog.log("Exc in getResponse" + eR); 
			
			throw eR;
		}

		return response;
	}
}
