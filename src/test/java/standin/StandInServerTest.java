package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the app posts (a registration, a comment) shows in the server's next replies, through the JVM's proxy setting. */
public class StandInServerTest {

	private static final String W = "http://api.themehub.example/wallpaper/default/index?channelId=0&imei=t&version=1.0&un=test-device&is_user_int=0&name=";
	private static final String T = "http://api.themehub.example/themes/default/index?channelId=0&imei=t&version=1.0&un=test-device&is_user_int=0&name=";

	@BeforeClass
	public static void startServer() throws IOException {
		StandIn.start();
	}

	@Test
	public void registeredUserIsKnownAndTheirCommentIsListed() throws IOException {
		JsonObject reg = post(W + "register", "{\"phone_number\":\"13700001111\",\"user_name\":\"阿青\",\"un\":\"test-device\",\"zm_un\":\"c\"}");
		assertEquals(0, reg.get("error").getAsInt());
		int id = reg.getAsJsonObject("userInfoResource").get("id").getAsInt();

		JsonObject login = post(W + "islogin", "{\"phone_number\":\"13700001111\",\"user_name\":\"阿青\",\"un\":\"test-device\"}");
		assertEquals(id, login.getAsJsonObject("userInfoResource").get("id").getAsInt());
		assertEquals(1, post(W + "register", "{\"phone_number\":\"13700001111\",\"user_name\":\"别人\",\"un\":\"other\"}")
				.get("error").getAsInt());

		String list = "{\"sessionid\":\"sessionid\",\"resourceId\":\"3002\",\"curPage\":\"1\",\"offsetCount\":\"10\",\"type\":0}";
		int before = post(T + "getcomment", list).get("total").getAsInt();
		post(T + "comment", "{\"sessionid\":\"sessionid\",\"resourceId\":\"3002\",\"uid\":\"" + id + "\",\"star\":\"5\","
				+ "\"context\":\"萤火虫真好看\",\"diy_usid\":0,\"diy_type\":0,\"reply_user_id\":0,\"comment_type\":0}");
		JsonObject comments = post(T + "getcomment", list);
		assertEquals(before + 1, comments.get("total").getAsInt());
		JsonObject first = comments.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("萤火虫真好看", first.get("message").getAsString());
		assertEquals("阿青", first.get("userName").getAsString());
		assertTrue(first.get("icon_url").getAsString().startsWith("http://api.themehub.example/"));
	}

	private static JsonObject post(String url, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		OutputStream os = conn.getOutputStream();
		os.write(json.getBytes(StandardCharsets.UTF_8));
		os.close();
		assertEquals(200, conn.getResponseCode());
		return JsonParser.parseString(new String(StandInServer.readAll(conn.getInputStream()), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}
}
