/*
 * A serializable message that holds an int code, an optional UUID and a byte payload. create fills
 * all three through withCode, and the public fields can still be changed afterwards.
 */
package com.renvetro.headphonesmanager.model.command;

import java.io.Serializable;
import java.util.UUID;

public class Message2 implements Serializable {
  public UUID uuid;
  public int code;

  public byte[] payload;

  /**
   * Leaves uuid and payload null.
   */
  static public Message2 withCode(int code) {
    Message2 rtn = new Message2();
    rtn.code = code;
    return rtn;
  }

  static public Message2 create(int code, UUID uuid, byte[] data) {
    Message2 rtn = withCode(code);
    rtn.uuid = uuid;
    // Keeps the caller's array itself, so later changes to it show here.
    rtn.payload = data;
    return rtn;
  }
}
