package com.jalvaza.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.WallpaperResourceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

// PictureApplication 还不能在本分支创建(其父类链在 sdk 分支), 先用普通 Application
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

	private static <T> T parse(String json, Class<T> clazz) throws Exception {
		GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, "http://api.themehub.example/x", "{}", clazz,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		Response<T> response = request.parseNetworkResponse(new NetworkResponse(200, json.getBytes("utf-8"), headers, false));
		assertTrue(response.isSuccess());
		assertEquals("{}", new String(request.getBody(), "utf-8"));
		return response.result;
	}

	@Test
	public void modelsParseFromServerKeys() throws Exception {
		ResourceList themes = parse("{\"total\":2,\"has_context\":true,\"list\":[{\"resourceId\":7,\"resourceName\":\"蓝色\","
				+ "\"packageName\":\"com.a\",\"price\":\"0.00\",\"classOne\":50054,\"fileSize\":\"2048\",\"multiplePic\":[\"p1\",\"p2\"]}],"
				+ "\"resourceDetail\":{\"resourceId\":7,\"updateAt\":\"2016-01-02\"}}", ResourceList.class);
		assertEquals(2, themes.total);
		assertTrue(themes.has_context);
		assertEquals(7, themes.list.get(0).resourceId);
		assertEquals("蓝色", themes.list.get(0).resourceName);
		assertEquals(50054, themes.list.get(0).classOne);
		assertEquals("p2", themes.list.get(0).multiplePic[1]);
		assertEquals("2016-01-02", themes.resourceDetail.updateAt);

		// 壁纸是 Resource 的子类: 自己的键与继承的键都要读到
		WallpaperResourceList wallpapers = parse("{\"total\":1,\"list\":[{\"id\":3,\"name\":\"海\",\"img_url\":\"i\","
				+ "\"down_url\":\"d\",\"downs\":12,\"description\":\"desc\"}]}", WallpaperResourceList.class);
		assertEquals(3, wallpapers.list.get(0).id);
		assertEquals("d", wallpapers.list.get(0).down_url);
		assertEquals(12, wallpapers.list.get(0).downs);
		assertEquals("desc", wallpapers.list.get(0).description);
	}
}
