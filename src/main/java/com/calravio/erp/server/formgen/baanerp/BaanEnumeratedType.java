/*
 * Maps domain-qualified names such as "domain.value" to enumerated values: the nested info strips
 * the domain prefix and looks up the rest through the inherited value lookup.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.EnumeratedType;

class BaanEnumeratedType extends EnumeratedType {

    BaanEnumeratedType(String name) {
        super(name);
    }

    static class BaanInfo extends EnumeratedType.Info {
        private String m_domainName;

        BaanInfo(Class<?> enumeratedTypeClass, String domainName) {
            super(enumeratedTypeClass);
            m_domainName = domainName;
        }

        final BaanEnumeratedType baanValue(String baanName) {
            // The message is built only when contracts are on and the prefix is missing; otherwise
            // null is passed.
            Contract.require(!Contract.isOff() && !baanName.startsWith(m_domainName + ".") ? baanName + " should start with \""
                             + m_domainName + ".\"" : null);
            // Skips the domain name plus its dot, e.g. domain "Color" and "Color.red" give "red".
            return (BaanEnumeratedType) value(baanName.substring(m_domainName.length() + 1));
        }
    }
}
