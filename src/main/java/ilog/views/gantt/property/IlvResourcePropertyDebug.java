/*
 * Guards the resource property accessors, whose check call rejects any non-IlvResource bean,
 * including null, before they cast it.
 */
package ilog.views.gantt.property;

import ilog.views.gantt.IlvResource;

final class IlvResourcePropertyDebug {
    static final boolean enabled = true;

    static final void check(Object bean) {
        if (!(bean instanceof IlvResource)) {
            throw new IllegalArgumentException("Not a resource: " + bean);
        }
    }
}
