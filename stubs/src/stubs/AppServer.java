// Stands in for the app's server: HTTPS on 127.0.0.1:443 with the certificate of stubs/stand-in.p12 (the service at /services/apg.php and
// /services/api.php, and the PDF files under /files/) and FTP on 127.0.0.1:21 (issue attachments).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer
{
	private final Backend backend;
	private final HttpServer http;
	private final FtpServer ftp;
	private final File ftpDir;

	/** Starts both servers with fresh state from stubs/data.txt. */
	public static AppServer start() throws Exception
	{
		return new AppServer();
	}

	public static void main(String[] args) throws Exception
	{
		start();
		System.out.println("AppServer: HTTPS on 127.0.0.1:443, FTP on 127.0.0.1:21");
		Thread.currentThread().join();
	}

	private AppServer() throws Exception
	{
		backend = new Backend(Paths.get("stubs", "data.txt"));
		Path home = Files.createTempDirectory("appserver-ftp");
		ftpDir = Files.createDirectory(home.resolve("issues")).toFile();

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http = https;
		http.createContext("/", this::handle);
		http.start();
		try
		{
			ftp = ftpServer(home).createServer();
			ftp.start();
		}
		catch (Exception e)
		{
			http.stop(0);
			throw e;
		}
	}

	/** Stops both servers at once; the ports are free again on return. */
	public void stop()
	{
		http.stop(0);
		ftp.stop();
	}

	/** The points that the gps calls have stored, each as the call's parameters. */
	public List<Map<String, String>> gpsPoints()
	{
		synchronized (backend)
		{
			return List.copyOf(backend.points);
		}
	}

	/** The QR scans that the qr calls have stored, each as the call's parameters. */
	public List<Map<String, String>> scans()
	{
		synchronized (backend)
		{
			return List.copyOf(backend.scans);
		}
	}

	/** The FTP account's /issues folder, where the app's uploads land. */
	public File ftpDir()
	{
		return ftpDir;
	}

	/** TLS with the stand-in's key and certificate, which the tests' JVM trusts (javax.net.ssl.trustStore). */
	public static SSLContext tls() throws Exception
	{
		char[] password = "stand-in".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(Paths.get("stubs", "stand-in.p12").toFile()))
		{
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static FtpServerFactory ftpServer(Path home) throws Exception
	{
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassiveExternalAddress("127.0.0.1");
		data.setPassivePorts("30021-30030");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager manager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("uploader@ftp.example");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(home.toString());
		user.setAuthorities(List.of(new WritePermission()));
		manager.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(manager);
		return factory;
	}

	private void handle(HttpExchange x) throws IOException
	{
		String path = x.getRequestURI().getPath();
		byte[] body;
		String type = "text/xml";
		int code = 200;
		Path file = Paths.get("stubs", "files", path.substring(path.lastIndexOf('/') + 1));
		if (path.equals("/services/apg.php") || path.equals("/services/api.php"))
		{
			Map<String, String> p = form(x.getRequestURI().getRawQuery());
			p.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			body = backend.call(p.get("servicetype"), p).getBytes(StandardCharsets.US_ASCII);
		}
		else if (path.matches("/files/[\\w-]+\\.pdf") && Files.isRegularFile(file))
		{
			body = Files.readAllBytes(file);
			type = "application/pdf";
		}
		else
		{
			body = "not found\n".getBytes(StandardCharsets.US_ASCII);
			type = "text/plain";
			code = 404;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** Decodes application/x-www-form-urlencoded text (UTF-8); a name without '=' has an empty value. */
	private static Map<String, String> form(String s)
	{
		Map<String, String> p = new HashMap<String, String>();
		if (s == null)
			return p;
		for (String pair : s.split("&"))
		{
			if (pair.isEmpty())
				continue;
			String[] nv = pair.split("=", 2);
			p.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
					nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
		}
		return p;
	}
}
