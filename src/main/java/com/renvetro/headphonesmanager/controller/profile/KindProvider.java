package com.renvetro.headphonesmanager.controller.profile;

/**
 * Among the shown subclasses, each kind string is returned by exactly one ProfileBaseA subclass
 * and one ProfileBaseB subclass.
 */
public abstract class KindProvider {
    public abstract String getKind();
}
