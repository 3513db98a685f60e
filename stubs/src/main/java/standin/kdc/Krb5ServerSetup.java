// Plain stand-in for the configuration step of the Kerberos (SPNEGO) log-on, which the tree does
// not hold: it has the server's own SsoKrb5ConfigBuilder write krb5.conf and login.conf into
// <WT_CONFIGPATH>/krb5, and stores the server's principal and its password (SE-encrypted) as
// KRB5_SSO/domain.user and domain.password in WebtopProperties.xml.
package standin.kdc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import Acme.Crypto.SE;

import com.branerix.webui.server.sso.wia.SsoKrb5ConfigBuilder;
import com.calravio.webtop.server.util.WebtopProperties;

/**
 * {@code Krb5ServerSetup <realm> <KDC host> <KDC port> <server principal> <its password>}, run with
 * -DWT_CONFIGPATH=the server's configuration folder before the server starts. The configuration
 * builder takes the KDC host only (port 88); another port is added to its kdc line here.
 */
public class Krb5ServerSetup
{
	public static void main(String[] a_args) throws Exception
	{
		SsoKrb5ConfigBuilder builder = SsoKrb5ConfigBuilder.getInstance();
		builder.configure(a_args[0], a_args[1]);
		if (!a_args[2].equals("88"))
		{
			Path krb5 = Paths.get(builder.getKrb5Filename());
			String text = new String(Files.readAllBytes(krb5), StandardCharsets.UTF_8);
			Files.write(krb5, text.replace("kdc = " + a_args[1].toLowerCase(), "kdc = " + a_args[1].toLowerCase() + ":" + a_args[2]).getBytes(StandardCharsets.UTF_8));
		}
		WebtopProperties properties = WebtopProperties.getInstance();
		properties.changeProperty("KRB5_SSO", "domain.user", a_args[3]);
		properties.changeProperty("KRB5_SSO", "domain.password", SE.getInstance().es(a_args[4]));
		System.out.println("Kerberos log-on configured: " + builder.getKrb5Filename() + ", " + builder.getLoginFilename());
	}
}
