/*
 * Keeps the raw bytes of three card tracks plus an optional packet, and moves them between Android
 * processes as a Parcelable. The track getters strip leading and trailing marker characters
 * through trimTrackData. The card number, expiry and service code are all derived from those
 * trimmed tracks. buildPacket turns the second and third tracks into a length-prefixed hex packet
 * padded to a multiple of 8 bytes, and getTrackDataEncrypeData caches that packet in the field the
 * parcel carries.
 */
package com.velrorio.cloudpos.util.magutil;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrorio.cloudpos.util.HexUtil;
import com.velrorio.cloudpos.util.M3HexUtil;
import com.velrorio.cloudpos.util.M3Utility;

public class ParcelableTrackData implements Parcelable {
	private byte[] firstTrackData;
	private byte[] secondTrackData;
	private byte[] thirdTrackData;
	/**
	 * Holds the packet; when null, getTrackDataEncrypeData fills it from the tracks and keeps it.
	 */
	private byte[] trackDataEncrypeData;

	public static final Parcelable.Creator<ParcelableTrackData> CREATOR = new Parcelable.Creator<ParcelableTrackData>() {
		public ParcelableTrackData createFromParcel(Parcel in) {
			return new ParcelableTrackData(in);
		}

		public ParcelableTrackData[] newArray(int size) {
			return new ParcelableTrackData[size];
		}
	};

	public ParcelableTrackData() {
	}

	/**
	 * Reads the four fields in the order writeToParcel writes them. Each starts with an int length
	 * where -1 means null, and the array is presized because readByteArray needs a destination of
	 * matching length.
	 */
	public ParcelableTrackData(Parcel in) {

		int length = in.readInt();
		if (length >= 0) {
			this.firstTrackData = new byte[length];
			in.readByteArray(this.firstTrackData);
		} else {
			this.firstTrackData = null;
		}
		int length2 = in.readInt();
		if (length2 >= 0) {
			this.secondTrackData = new byte[length2];
			in.readByteArray(this.secondTrackData);
		} else {
			this.secondTrackData = null;
		}
		int length3 = in.readInt();
		if (length3 >= 0) {
			this.thirdTrackData = new byte[length3];
			in.readByteArray(this.thirdTrackData);
		} else {
			this.thirdTrackData = null;
		}
		int length4 = in.readInt();
		if (length4 >= 0) {
			this.trackDataEncrypeData = new byte[length4];
			in.readByteArray(this.trackDataEncrypeData);
		} else {
			this.trackDataEncrypeData = null;

		}
	}

	public ParcelableTrackData(byte[] firstTrackData, byte[] secondTrackData,
			byte[] thirdTrackData, byte[] trackDataEncrypeData) {
		this.firstTrackData = firstTrackData;
		this.secondTrackData = secondTrackData;
		this.thirdTrackData = thirdTrackData;
		this.trackDataEncrypeData = trackDataEncrypeData;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCardNo() {

		// 获取磁条卡号
		if (secondTrackData == null || secondTrackData.length < 10) {
			// Taken when the raw, untrimmed second track is null or under 10 bytes long.
			return M3Utility.getCardNo(getThirdTrackData());
		} else {
			return M3Utility.getCardNo(getSecondTrackData());
		}
	}

	public String getExpireDate() {
		byte[] bts = getSecondTrackData();

		if (null == bts || bts.length == 0) {
			return null;
		}
		String result = null;
		try {

			// bcd2str turns the trimmed track into a string, and the eight characters after the
			// first "D" are decoded back into the result. With no "D", indexOf gives -1, so the
			// first eight characters are used. Any failure is printed and null is returned.
			String strTmp = HexUtil.bcd2str(bts);
			int tmpIndex = strTmp.indexOf("D");
			strTmp = strTmp.substring(tmpIndex + 1, tmpIndex + 9);

			result = new String(HexUtil.hexStringToByte(strTmp));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public byte[] getFirstTrackData() {
		return trimTrackData(firstTrackData);
	}

	public String getMaskedCardNo() {
		String result = null;

		try {
			result = M3Utility.enctryCardNo(getCardNo());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public byte[] getPacket() {
		return buildPacket();
	}

	public byte[] getSecondTrackData() {
		return trimTrackData(secondTrackData);
	}

	public String getServiceCode() {
		// 获取服务代码
		byte[] bts = getSecondTrackData();

		if (null == bts || bts.length == 0) {
			return null;
		}
		String result = null;
		try {
			String strTmp = HexUtil.bcd2str(bts);
			int tmpIndex = strTmp.indexOf("D");
			// Skips the "D" and the eight expiry characters, then takes the next six for the
			// result.
			strTmp = strTmp.substring(tmpIndex + 9, tmpIndex + 9 + 6);

			result = new String(HexUtil.hexStringToByte(strTmp));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public byte[] getThirdTrackData() {
		return trimTrackData(thirdTrackData);
	}

	public byte[] getTrackDataEncrypeData() {
		// Built lazily and stored in the field, so a later writeToParcel carries it; changing a
		// track afterwards does not rebuild it.
		if (trackDataEncrypeData == null)
			trackDataEncrypeData = buildPacket();

		return trackDataEncrypeData;
	}

	/**
	 * 获取没有处理过的第一磁道磁道，既 % 和 ？ 不会被去掉。。。
	 */
	public byte[] getWholeFirstTrackData() {
		// Returns the stored array itself, not a copy, so writes through it change this object.
		return this.firstTrackData;
	}

	public byte[] getWholeSecondTrackData() {
		return this.secondTrackData;
	}

	/**
	 * 获取没有处理过的 第三磁道磁数
	 */
	public byte[] getWholeThirdTrackData() {
		return this.thirdTrackData;
	}

	public void setFirstTrackData(byte[] firstTrackData) {
		this.firstTrackData = firstTrackData;
	}

	public void setSecondTrackData(byte[] secondTrackData) {
		this.secondTrackData = secondTrackData;
	}

	public void setThirdTrackData(byte[] thirdTrackData) {
		this.thirdTrackData = thirdTrackData;
	}

	public void setTrackDataEncrypeData(byte[] trackDataEncrypeData) {
		this.trackDataEncrypeData = trackDataEncrypeData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (firstTrackData == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(firstTrackData.length);

			dest.writeByteArray(firstTrackData);
		}
		if (secondTrackData == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(secondTrackData.length);
			dest.writeByteArray(secondTrackData);
		}
		if (thirdTrackData == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(thirdTrackData.length);
			dest.writeByteArray(thirdTrackData);
		}

		if (trackDataEncrypeData == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(trackDataEncrypeData.length);
			dest.writeByteArray(trackDataEncrypeData);
		}
	}

	private byte[] buildPacket() {
		// 传入的字符串前导和后缀的要剔除
		// 2磁道和3磁道各自加上长度前缀后拼接，再用 90 00 ... 补齐到8字节的整数倍
		String tempStrSecond = new String(getSecondTrackData());
		// The second track must be non-null here, since new String on a null array throws. A
		// missing third track is treated as empty.
		byte[] tempThirdTrack = getThirdTrackData();
		String tempStrThird = tempThirdTrack == null ? "" : new String(tempThirdTrack);
		// Turns "=" into "D", so the separator is a hex digit for the final conversion.
		tempStrSecond=tempStrSecond.replace("=", "D");
		tempStrThird=tempStrThird.replace("=", "D");
		
		// Lengths are character counts taken before any "F" padding, written in hex and
		// left-padded to an even number of digits.
		String tempHexLengthSecond = Integer.toHexString(tempStrSecond.length());
		String tempHexLengthThird = Integer.toHexString(tempStrThird.length());
		
		if (tempHexLengthSecond.length() % 2 == 1) {
			tempHexLengthSecond = "0" + tempHexLengthSecond;
		}
		
		if (tempHexLengthThird.length() % 2 == 1) {
			tempHexLengthThird = "0" + tempHexLengthThird;
		}

		// An odd-length track gets a trailing "F" so that it fills whole bytes.
		if (tempStrSecond.length() % 2 != 0) {
			tempStrSecond += "F";
		}

		if (tempStrThird.length() % 2 != 0) {
			tempStrThird += "F";
		}

		tempStrSecond = tempHexLengthSecond + tempStrSecond;
		tempStrThird = tempHexLengthThird + tempStrThird;

		String tempPackageStr = tempStrSecond + tempStrThird;

		// Every part has even length, so this is 8 minus the bytes already in the last 8-byte
		// block, ranging from 1 to 8; "90" is therefore always appended, and a full block gains
		// eight padding bytes. Example: second track "1234=5678" becomes "091234D5678F", an empty
		// third track becomes "00", 14 digits give 8 - 7 = 1, and "90" completes 8 bytes.
		int tempPadding = (8 - tempPackageStr.length() % 16 / 2);
		
		if (tempPadding > 0) {
			tempPackageStr += "90";
			for (int i = 0; i < tempPadding - 1; i++) {
				tempPackageStr += "00";
			}
		}

		byte[] tmppacketByteStr = M3HexUtil.hexStringToByte(tempPackageStr.toUpperCase());
		
		return tmppacketByteStr;
	}

	private byte[] trimTrackData(byte[] decodeData) {
		if (decodeData == null) {
			return null;
		}
		// Uses the platform default charset both here and in getBytes; the result is a new array.
		String src = new String(decodeData);

		// Strips one leading "%", then ";", then "+", then ";" again, each at most once, and at
		// most one trailing "?".
		if (src.startsWith("%")) {
			src = src.substring(1, src.length());
		}

		if (src.startsWith(";")) {
			src = src.substring(1, src.length());
		}

		if (src.startsWith("+")) {
			src = src.substring(1, src.length());
		}

		if (src.startsWith(";")) {
			src = src.substring(1, src.length());
		}

		if (src.endsWith("?")) {
			src = src.substring(0, src.length() - 1);
		}
		return src.getBytes();
	}

	public String getPartEncrypedCardNo() {

		// Same as getMaskedCardNo, except that exceptions propagate instead of yielding null.
		return M3Utility.enctryCardNo(getCardNo());
	}
}
