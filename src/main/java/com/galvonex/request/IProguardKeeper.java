package com.galvonex.request;

/** Marks a model that Gson fills by reflection, so its members keep their names. */
public interface IProguardKeeper {
}
