/*
 * Packs and unpacks small little-endian byte payloads, mostly two bytes long, with bit flags and
 * 4-bit levels. Each nested subclass overrides decode to fill its public fields from a received
 * array and encode to build a fresh array from them. Shared bit helpers work on a byte index plus
 * a bit index. Decoders read fixed positions, so a shorter input array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.renvetro.headphonesmanager.model.protocol;

import java.io.Serializable;

public abstract class Frame implements Serializable, Cloneable {
  /**
   * The base decode ignores its input and the base encode returns null; subclasses that carry data
   * override both.
   */
  public void decode(final byte[] b) {
  }

  public byte[] encode() {
    return null;
  }

  protected void setBit(final byte[] bytes, final int i, final int index, boolean flag) {
    // This only ORs bits in and never clears them, so it relies on a freshly zeroed array. Index 1
    // with flag true sets 0x02.
    if (flag) bytes[i] |= (1 << index) & 0xFF;
  }

  protected boolean getBit(final byte[] b, final int i, final int index) {
    // Shift binds tighter than &, so this tests b[i] & (1 << index).
    return (b[i] & 1 << index) != 0;
  }

  // Reads an unsigned little-endian 16-bit value from the first two bytes.
  public static int readUint16(byte[] b) {
    // Masking undoes sign extension: {0x34, 0x12} gives 0x1234, and a byte 0xFF reads as 255, not
    // -1.
    return b[1] << 8 & 0xFF00 | b[0] & 0x00FF;
  }

  /**
   * Holds only the static inverse of readUint16; 0x1234 becomes {0x34, 0x12}.
   */
  public static final class ShortCodecHolder extends Frame {
    // Writes the low 16 bits of the value in little-endian order.
    public static byte[] toBytes(int i) {
      byte[] rtn = new byte[2];
      rtn[0] = (byte) (i & 0xff);
      rtn[1] = (byte) ((i >> 8) & 0xff);
      return rtn;
    }
  }

  public static final class StatusFrame extends Frame {
    public boolean flag0;
    public boolean flag1;
    public byte leftLevel;

    public boolean flag2;
    public boolean flag3;
    public byte rightLevel;

    public void decode(final byte[] b) {
      flag0 = getBit(b, 0, 0);
      flag1 = getBit(b, 0, 1);
      // The level sits in bits 2–5, so 0x15 gives flag0 true, flag1 false and level 5; bits 6–7
      // are dropped.
      leftLevel = (byte) ((b[0] >> 2) & 0x0F);
      flag2 = getBit(b, 1, 0);
      flag3 = getBit(b, 1, 1);
      rightLevel = (byte) ((b[1] >> 2) & 0x0F);
    }

    public byte[] encode() {
      byte[] rtn = new byte[2];
      setBit(rtn, 0, 0, flag0);
      setBit(rtn, 0, 1, flag1);
      // Values above 15 lose their high bits; leftLevel 5 with flag0 set gives 0x15.
      rtn[0] |= (leftLevel & 0x0f) << 2;
      setBit(rtn, 1, 0, flag2);
      setBit(rtn, 1, 1, flag3);
      rtn[1] |= (rightLevel & 0x0f) << 2;
      return rtn;
    }
  }

  /**
   * Byte 0 carries the two master bits and byte 1 the two connect bits, each pair in bits 0 and 1.
   */
  public static final class FlagFrame extends Frame {
    public boolean masterLeft;
    public boolean masterRight;
    public boolean connectLeft;
    public boolean connectRight;

    public void decode(final byte[] b) {
      masterLeft = getBit(b, 0, 0);
      masterRight = getBit(b, 0, 1);
      connectLeft = getBit(b, 1, 0);
      connectRight = getBit(b, 1, 1);
    }

    public byte[] encode() {
      byte[] rtn = new byte[2];
      setBit(rtn, 0, 0, masterLeft);
      setBit(rtn, 0, 1, masterRight);
      setBit(rtn, 1, 0, connectLeft);
      setBit(rtn, 1, 1, connectRight);
      return rtn;
    }
  }

  public static final class PairFrame extends Frame {
    public byte first;
    public byte second;

    /**
     * Copies the raw bytes unchanged, so encode gives back exactly these two bytes.
     */
    public void decode(final byte[] b) {
      first = b[0];
      second = b[1];
    }

    public byte[] encode() {
      byte[] rtn = new byte[2];
      rtn[0] = first;
      rtn[1] = second;
      return rtn;
    }
  }

  public static final class SingleByteFrame extends Frame {
    public byte value;

    public void decode(final byte[] b) {
      value = b[0];
    }

    public byte[] encode() {
      // Encodes as a one-byte array; decode reads only b[0].
      return new byte[]{value};
    }
  }
}
