package com.renvetro.headphonesmanager.model.command;

import java.io.Serializable;
import java.util.UUID;

public class Message implements Serializable {
  public UUID uuid;
  public int code;

  public byte[] payload;

  /**
   * Leaves uuid and payload null.
   */
  static public Message withCode(int code) {
    Message rtn = new Message();
    rtn.code = code;
    return rtn;
  }

  static public Message create(int code, UUID uuid, byte[] data) {
    Message rtn = withCode(code);
    rtn.uuid = uuid;
    // Keeps the caller's array itself, so later changes to it show here.
    rtn.payload = data;
    return rtn;
  }
}
