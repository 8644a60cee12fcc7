/*
 * Reads SOTP responses from a stream: an 8-byte length header decoded by SerializeReader, then a
 * body of that many bytes. Body reads are capped per call by a caller-given limit. Short reads
 * loop until the expected count arrives. End of stream or a read error becomes an SOTPException
 * whose code marks the failing stage.
 */
package ctrip.business.comm;

import ctrip.business.handle.SerializeReader;

import java.io.InputStream;

public class CommUtil {

	private static final int SOTP_RESPONSE_LENGTH = 8;

	public static int readLength(InputStream in) throws Exception {
		byte[] data = new byte[SOTP_RESPONSE_LENGTH];
		int readByteSize = 0;

		// read may return fewer bytes than asked, so this loops; for example, reads of 3 then 5
		// bytes fill the header. End of stream before 8 bytes gives code 10001.
		while (readByteSize < SOTP_RESPONSE_LENGTH) {
			int length = -1;

			try {
				length = in.read(data, readByteSize, SOTP_RESPONSE_LENGTH - readByteSize);
			} catch (Exception ex) {
				throw new SOTPException(10003, "read length exception:" + ex.getMessage(), ex);
			}

			if (length == -1) {
				readByteSize = -1;
				break;
			}
			readByteSize += length;
		}

		if (readByteSize == -1) {
			throw new SOTPException(10001, "length -1 EOF");
		}

		if (readByteSize != SOTP_RESPONSE_LENGTH) {
			throw new SOTPException(10002, "READ BODY LENGTH FAIL:readByteSize=" + readByteSize + ",should be " + SOTP_RESPONSE_LENGTH);
		}

		int bodyLength = 0;
		try {
			SerializeReader serializeReader = new SerializeReader(data);
			bodyLength = serializeReader.readInt(SOTP_RESPONSE_LENGTH);
		} catch (Exception ex) {
			throw new SOTPException(10002, "READ BODY LENGTH FAIL:" + ex.getMessage());
		}

		// A negative decoded length raises 10002 here instead of reaching the array allocation in
		// readData.
		if (bodyLength < 0) {
			throw new SOTPException(10002, "READ BODY LENGTH FAIL:bodyLength=" + bodyLength);
		}

		return bodyLength;
	}

	public static byte[] readData(InputStream in, int needSize, int linmitSize) throws Exception {
		int totalLength = 0;
		if (needSize < 0) {
			throw new SOTPException(10002, "READ BODY LENGTH FAIL:needSize=" + needSize);
		}
		byte[] data = new byte[needSize];

		// A body larger than linmitSize is read with each call capped at linmitSize. For example,
		// needSize 10000 with a limit of 4096 requests at most 4096, then 4096, then 1808 bytes.
		// End of stream stops the loop early, and the size check below then throws a
		// RuntimeException.
		if (needSize > linmitSize) {
			// 需要分多次读取
			while (totalLength < needSize) {
				int length = -1;
				int readMaxLength = needSize - totalLength;

				try {
					if (readMaxLength > linmitSize) {
						length = in.read(data, totalLength, linmitSize);
					} else {
						length = in.read(data, totalLength, readMaxLength);
					}
				} catch (Exception ex) {
					throw new SOTPException(10003, "read body exception:" + ex.getMessage(), ex);
				}

				if (length == -1) {
					break;
				}
				totalLength += length;
			}
		} else {
			// 一次性读取
			try {
				int length = 0;
				while (totalLength < needSize && (length = in.read(data, totalLength, needSize - totalLength)) != -1) {
					totalLength += length;
				}
			} catch (Exception ex) {
				throw new SOTPException(10003, "read body exception:" + ex.getMessage(), ex);
			}
		}

		if (totalLength != needSize) {
			throw new RuntimeException("totalLength!=needLength : needLength=" + needSize + ",totalLength=" + totalLength);
		}

		return data;
	}

}
