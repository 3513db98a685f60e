/*
 * Holds the six name attributes CN, OU, O, L, ST and C of an X.500 distinguished name as plain
 * strings and converts between them and BouncyCastle's X500Name. getInstance copies values out of
 * a parsed name, the setters fill them by hand, and toString builds a comma-separated name string
 * that getX500Name parses back into an X500Name.
 */
package com.branerix.security;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class CertPrincipal {
    /**
     * Every attribute starts as an empty string, so anything not found or not set counts as blank
     * and toString leaves it out, except CN.
     */
    private String m_cn = "";
    private String m_o = "";
    private String m_ou = "";
    private String m_l = "";
    private String m_st = "";
    private String m_c = "";

    public static CertPrincipal getInstance(X500Name x500Name) {
        CertPrincipal principal = new CertPrincipal();
        // getRDNs returns every RDN of the given type, but only the first value of the first match
        // is kept. A name with two OU entries keeps only the first, and a missing attribute keeps
        // its empty default.
        RDN[] matches = x500Name.getRDNs(BCStyle.CN);
        if (matches.length > 0) {
            principal.setCommonName(IETFUtils.valueToString(matches[0].getFirst()
                    .getValue()));
        }
        matches = x500Name.getRDNs(BCStyle.OU);
        if (matches.length > 0) {
            principal.setOrganizationUnit(IETFUtils.valueToString(matches[0]
                    .getFirst().getValue()));
        }
        matches = x500Name.getRDNs(BCStyle.O);
        if (matches.length > 0) {
            principal.setOrganization(IETFUtils.valueToString(matches[0]
                    .getFirst().getValue()));
        }
        matches = x500Name.getRDNs(BCStyle.L);
        if (matches.length > 0) {
            principal.setLocality(IETFUtils.valueToString(matches[0].getFirst()
                    .getValue()));
        }
        matches = x500Name.getRDNs(BCStyle.ST);
        if (matches.length > 0) {
            principal.setState(IETFUtils.valueToString(matches[0].getFirst()
                    .getValue()));
        }
        matches = x500Name.getRDNs(BCStyle.C);
        if (matches.length > 0) {
            principal.setCountry(IETFUtils.valueToString(matches[0].getFirst()
                    .getValue()));
        }
        return principal;
    }

    public X500Name getX500Name() {
        // The name is rebuilt from the toString form, so blank attributes vanish and the rest come
        // back in the fixed order CN, OU, O, L, ST, C, whatever order the source name had.
        return new X500Name(toString());
    }

    public String getCommonName() {
        return m_cn;
    }

    public void setCommonName(String cn) {
        m_cn = cn;
    }

    public String getOrganizationUnit() {
        return m_ou;
    }

    public void setOrganizationUnit(String ou) {
        m_ou = ou;
    }

    public String getOrganization() {
        return m_o;
    }

    public void setOrganization(String o) {
        m_o = o;
    }

    public String getLocality() {
        return m_l;
    }

    public void setLocality(String l) {
        m_l = l;
    }

    public String getState() {
        return m_st;
    }

    public void setState(String st) {
        m_st = st;
    }

    public String getCountry() {
        return m_c;
    }

    public void setCountry(String c) {
        m_c = c;
    }

    /**
     * CN is written even when empty, so the shortest output is "CN=". The others are added only
     * when StringUtils.isNotBlank, which rejects null, empty and whitespace-only values. Example:
     * CN "web", O "Shop", C "NL" and the rest empty give "CN=web, O=Shop, C=NL".
     */
    public String toString() {
        StringBuilder rdn = new StringBuilder();
        rdn.append("CN=").append(m_cn);
        if (StringUtils.isNotBlank(m_ou)) {
            rdn.append(", OU=").append(m_ou);
        }
        if (StringUtils.isNotBlank(m_o)) {
            rdn.append(", O=").append(m_o);
        }
        if (StringUtils.isNotBlank(m_l)) {
            rdn.append(", L=").append(m_l);
        }
        if (StringUtils.isNotBlank(m_st)) {
            rdn.append(", ST=").append(m_st);
        }
        if (StringUtils.isNotBlank(m_c)) {
            rdn.append(", C=").append(m_c);
        }
        return rdn.toString();
    }
}
