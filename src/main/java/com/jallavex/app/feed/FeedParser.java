/*
 * Turns a JSON feed payload into a list of FeedItem objects, supporting two layouts: one with an
 * "items" array and one with a "posts" array. Each public method first gets the JSON text, either
 * by reading a stream as UTF-8 or by taking the body text of a jsoup document, then hands the
 * parsed object to parseItems or parsePosts. Both parsers clean each entry's HTML with
 * ArticleHtmlUtils, pick an image, summarize the result and keep entries that have a title or
 * content. A broken entry is printed and skipped, while a missing top-level array throws. The
 * class keeps no fields, so one instance can be reused.
 */
package com.jallavex.app.feed;

import android.text.TextUtils;

import com.jallavex.app.AppSettings;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.util.DateParser;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser {
	/**
	 * Returns an empty string for null or empty content, or when HTML parsing throws.
	 */
	private String summarize(String content) {
		String summary = "";

		if (!TextUtils.isEmpty(content)) {
			try {
				String summaryHtml = content;

				// Only the first 2048 characters are parsed, which bounds the parsing work; the
				// visible text left from them may be shorter than the limit below.
				if (content.length() > 2048)
					summaryHtml = content.substring(0, 2048);

				summary = org.jsoup.Jsoup.parse(summaryHtml, "", Parser.htmlParser()).text();
			} catch (Exception e) {
				return summary;
			}
			
			try {
				int maxLength = 156;
				// For example, 300 characters of text become the first 156 plus the ellipsis, 157
				// in all; text of 156 or fewer is kept whole.
				if (summary.length() > maxLength)
					summary = summary.substring(0, maxLength) + '\u2026';
			} catch (Exception e) {}
		}
		
		return summary;
	}
	
	/**
	 * getJSONArray throws when "items" is missing, which fails the whole call, while an error
	 * inside one entry only drops that entry.
	 */
	private List<FeedItem> parseItems(int feedId, JSONObject json) throws JSONException {
		List<FeedItem> items = new ArrayList<FeedItem>();
		JSONArray jsonArray = json.getJSONArray("items");

		for (int k = 0; k < jsonArray.length(); k++) {
			try {
				JSONObject item = jsonArray.getJSONObject(k);

				String title = "";
				String dateStr = "";
				String author = "";
				String articleUrl = "";
				String summary = "";

				if (!item.isNull("title"))
					title = item.getString("title");

				// "updated" wins; "published" is read only when "updated" is absent or empty.
				if (!item.isNull("updated"))
					dateStr = item.getString("updated");
				if (TextUtils.isEmpty(dateStr) && !item.isNull("published"))
					dateStr = item.getString("published");

				long timestamp = 0;
				// Stays 0 when no date string was found.
				if (!TextUtils.isEmpty(dateStr))
					timestamp = DateParser.parseToMillis(dateStr, false);

				if (!item.isNull("author")) {
					JSONObject authorObj = item.getJSONObject("author");
					if (!authorObj.isNull("displayName"))
						author = authorObj.getString("displayName");
				}

				if (!item.isNull("url"))
					articleUrl = item.getString("url");

				String content = "";
				if (!item.isNull("content"))
					content = item.getString("content");

				// Even empty content is parsed, so cleanUp and the image search always get a body
				// element.
				Element jdocument = org.jsoup.Jsoup.parse(content, "", Parser.htmlParser()).body();

				ArticleHtmlUtils.cleanUp(jdocument);

				content = jdocument.html();

				String imageUrl = ArticleHtmlUtils.findImageUrl(jdocument.select("img"), articleUrl);

				// Entries with neither title nor content are dropped, and the summary is only
				// computed for kept ones.
				if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
					summary = summarize(content);
					FeedItem feedItem = new FeedItem(feedId, title, author, dateStr, timestamp,
							articleUrl, imageUrl, content, summary, 1, 0, 0);
					items.add(feedItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return items;
	}

	/**
	 * Same flow as parseItems over "posts", with different field names, a URL built from the id
	 * and extra image sources.
	 */
	private List<FeedItem> parsePosts(int feedId, JSONObject json) throws JSONException {
		List<FeedItem> items = new ArrayList<FeedItem>();
		JSONArray jsonArray = json.getJSONArray("posts");

		for (int k = 0; k < jsonArray.length(); k++) {
			try {
				JSONObject item = jsonArray.getJSONObject(k);

				// An id that can't be read as an int throws, and the catch below drops the post.
				String articleId = item.isNull("id") ? "" : String.valueOf(item.getInt("id"));
				String title = "";
				String dateStr = "";
				String author = "";
				String articleUrl = "";
				String summary = "";

				if (!item.isNull("title"))
					title = item.getString("title");

				// "date" wins; "modified" is read only when "date" is absent or empty.
				if (!item.isNull("date"))
					dateStr = item.getString("date");
				if (TextUtils.isEmpty(dateStr) && !item.isNull("modified"))
					dateStr = item.getString("modified");

				long timestamp = 0;
				if (!TextUtils.isEmpty(dateStr))
					timestamp = DateParser.parseToMillis(dateStr, false);

				if (!item.isNull("author")) {
					JSONObject authorObj = item.getJSONObject("author");
					if (!authorObj.isNull("name"))
						author = authorObj.getString("name");
				}

				if (!item.isNull("url"))
					articleUrl = item.getString("url");

				// Appends "?p=" and the id to the base URL, so id 42 gives base URL + "?p=42"; a
				// missing id leaves "?p=" with nothing after it.
				if (TextUtils.isEmpty(articleUrl))
					articleUrl = String.format(AppSettings.getBaseUrl() + "?p=%s", articleId);

				String content = "";
				if (!item.isNull("content"))
					content = item.getString("content");

				Element jdocument = org.jsoup.Jsoup.parse(content, "", Parser.htmlParser()).body();

				ArticleHtmlUtils.cleanUp(jdocument);

				content = jdocument.html();

				// Image order: first entry of "image", then the first attachment's url, then the
				// first suitable img in the content.
				String imageUrl = "";
				if (!item.isNull("image")){
					JSONArray jsonImages = item.getJSONArray("image");
					if (jsonImages.length() > 0)
						imageUrl = jsonImages.getString(0);
				}

				if (TextUtils.isEmpty(imageUrl) && !item.isNull("attachments")) {
					// Only the first attachment is read; an empty array gives no image.
					JSONArray jsonImages = item.getJSONArray("attachments");
					if (jsonImages.length() > 0 && !jsonImages.getJSONObject(0).isNull("url"))
						imageUrl = jsonImages.getJSONObject(0).getString("url");
				}

				org.jsoup.select.Elements pics = jdocument.select("img");
				if (TextUtils.isEmpty(imageUrl))
					imageUrl = ArticleHtmlUtils.findImageUrl(pics, articleUrl);
				else {
					// Checks whether any img src contains the chosen URL; the URL is placed into
					// the selector text as is.
					org.jsoup.select.Elements matchingPics = jdocument.select("img[src*=" + imageUrl + "]");
					// prepend the image when the content does not already show it
					if (pics.isEmpty() || matchingPics.isEmpty())
						content = ArticleHtmlUtils.getImageHtml(imageUrl) + content;
				}

				if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
					summary = summarize(content);
					FeedItem feedItem = new FeedItem(feedId, title, author, dateStr, timestamp,
							articleUrl, imageUrl, content, summary, 1, 0, 0);
					items.add(feedItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return items;
	}

	/**
	 * Reads the whole stream into memory as UTF-8 and does not close it, so the caller keeps
	 * ownership; malformed JSON throws JSONException.
	 */
	public List<FeedItem> parseItemsFromStream(int feedId, InputStream is) throws JSONException, IOException  {
		String content = org.apache.commons.io.IOUtils.toString(is, Charset.forName("UTF-8"));
		JSONObject jObject = new JSONObject(content);

		return parseItems(feedId, jObject);
	}

	/**
	 * Takes the body text of an already fetched jsoup document, i.e. JSON served as page text.
	 */
	public List<FeedItem> parseItemsFromResponse(int feedId, org.jsoup.nodes.Document jsoupResponse) throws JSONException  {
		String content = jsoupResponse.body().text();
		JSONObject jObject = new JSONObject(content);

		return parseItems(feedId, jObject);
	}

	/**
	 * Stream variant for the "posts" layout, with the same reading rules as parseItemsFromStream.
	 */
	public List<FeedItem> parsePostsFromStream(int feedId, InputStream is) throws JSONException, IOException  {
		String content = org.apache.commons.io.IOUtils.toString(is, Charset.forName("UTF-8"));
		JSONObject jObject = new JSONObject(content);

		return parsePosts(feedId, jObject);
	}

	/**
	 * Document variant for the "posts" layout, reading the body text like parseItemsFromResponse.
	 */
	public List<FeedItem> parsePostsFromResponse(int feedId, org.jsoup.nodes.Document jsoupResponse) throws JSONException  {
		String content = jsoupResponse.body().text();
		JSONObject jObject = new JSONObject(content);

		return parsePosts(feedId, jObject);
	}
}
