/*
 * Groups one instance of each concrete frame type, created eagerly. Callers can therefore decode
 * into, or encode from, a shared set without null checks.
 */
package com.renvetro.headphonesmanager.model.protocol;

import com.renvetro.headphonesmanager.model.protocol.Frame.FlagFrame;
import com.renvetro.headphonesmanager.model.protocol.Frame.PairFrame;
import com.renvetro.headphonesmanager.model.protocol.Frame.SingleByteFrame;
import com.renvetro.headphonesmanager.model.protocol.Frame.StatusFrame;

public class FrameSet {
  public FlagFrame flags = new FlagFrame();
  public PairFrame pair = new PairFrame();
  public SingleByteFrame single = new SingleByteFrame();
  public StatusFrame status = new StatusFrame();
}
