/*
 * Filters in two steps: a type check against a stored class, then the subclass's own test on the
 * stanza, already cast to that type.
 */
package ctrip.android.jivesoftware.smack.filter;

import java.lang.reflect.ParameterizedType;

import ctrip.android.jivesoftware.smack.packet.Stanza;

/**
 * Accepts stanzas of one type (the type argument a subclass gives) that acceptSpecific accepts.
 */
public abstract class FlexibleStanzaTypeFilter<S extends Stanza> implements StanzaFilter {

    private final Class<S> stanzaType;

    @SuppressWarnings("unchecked")
    public FlexibleStanzaTypeFilter() {
        // Reads S from the direct superclass's type argument, so it works only for a subclass that
        // names a concrete class, such as extends FlexibleStanzaTypeFilter<Message>; any other
        // subclass fails on these casts at construction.
        ParameterizedType superType = (ParameterizedType) getClass().getGenericSuperclass();
        stanzaType = (Class<S>) superType.getActualTypeArguments()[0];
    }

    public FlexibleStanzaTypeFilter(Class<S> stanzaType) {
        this.stanzaType = stanzaType;
    }

    @Override
    public final boolean accept(Stanza stanza) {
        // isInstance is false for null, so a null stanza is rejected before acceptSpecific runs.
        return stanzaType.isInstance(stanza) && acceptSpecific(stanzaType.cast(stanza));
    }

    protected abstract boolean acceptSpecific(S stanza);
}
