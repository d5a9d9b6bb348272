/*
 * Tracking context for a customer ad slot that gets a random UUID as its id and registers itself
 * with the given channel under its parent as soon as it is built. The slot is held only weakly, so
 * getReference returns null once the slot has been collected.
 */
package com.torvalia.adsdk.lib.tracking.wft;

import com.torvalia.adsdk.lib.model.CustomerAdSlot;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class CustomerAdSlotContext implements WftContext<CustomerAdSlot> {

    private final WftContext<?> parentContext;
    private       String        slotContextId;
    private WeakReference<CustomerAdSlot> adSlotSource;
    private final WftContextChannel channel;

    public CustomerAdSlotContext(WftContext<?> parentContext, CustomerAdSlot customerAdSlot, WftContextChannel channel) {
        this.parentContext = parentContext;
        this.slotContextId = UUID.randomUUID().toString();
        // The weak reference lets the slot be garbage collected while this context is still alive.
        this.adSlotSource = new WeakReference<>(customerAdSlot);
        this.channel = channel;
        // Runs last so that every field is already set when the channel receives this object; a
        // null channel throws here.
        this.channel.attach(parentContext,this);
    }

    @Override public WftContextChannel getChannel() {
        return null;
    }

    @Override public String getId() {
        return slotContextId;
    }

    @Override public CustomerAdSlot getReference() {
        return this.adSlotSource.get();
    }


    @Override public WftContext report(WftEvent event) {
        return this;
    }

    @Override public int who() {
        return 0;
    }

    @Override public int where() {
        return 0;
    }
}
