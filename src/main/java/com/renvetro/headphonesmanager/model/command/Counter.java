/*
 * Mutable integer holder that can be serialized and passed between components.
 */
package com.renvetro.headphonesmanager.model.command;

import java.io.Serializable;

public class Counter implements Serializable {
  public int count = 0;
}
