/*
 * Keeps the passed ParseName list by reference in a public field that is not final, so holders may
 * replace it.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import com.norlavik.hdskinseditorforminecraftpe.network.ParseName;

import java.util.ArrayList;

public class NotifyNamesOfNewSkins {
    public ArrayList<ParseName> names;

    public NotifyNamesOfNewSkins(ArrayList<ParseName> names) {
        this.names = names;
    }
}
