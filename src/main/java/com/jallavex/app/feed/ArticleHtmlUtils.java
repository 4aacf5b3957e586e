package com.jallavex.app.feed;

import android.text.TextUtils;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML helpers of the feed parsers: clean an article body, pick its image, and build the HTML
 * added to the content. Image URLs are made absolute against the article link.
 */
public class ArticleHtmlUtils {

    /**
     * Removes in place what an article view must not show: scripts, styles, forms, tracking
     * pixels and paragraphs left empty.
     */
    public static void cleanUp(Element body) {
        body.select("script, style, noscript, form").remove();
        body.select("img[width=1], img[height=1]").remove();
        for (Element paragraph : body.select("p")) {
            if (!paragraph.hasText() && paragraph.select("img, iframe, video, audio").isEmpty()) {
                paragraph.remove();
            }
        }
    }

    /**
     * Absolute src of the first image with a usable source; "" when there is none.
     */
    public static String findImageUrl(Elements imgs, String link) {
        for (Element img : imgs) {
            String src = img.attr("src");
            if (TextUtils.isEmpty(src)) {
                src = img.attr("data-src");
            }
            if (!TextUtils.isEmpty(src) && !src.startsWith("data:")) {
                return absoluteUrl(link, src);
            }
        }
        return "";
    }

    /**
     * Image URL given by the feed item itself (media:content, media:thumbnail, an image enclosure
     * or itunes:image); "" when there is none.
     */
    public static String findItemImageUrl(Element item, String link) {
        for (Element media : item.select("media|content[url]")) {
            if ("image".equals(media.attr("medium")) || media.attr("type").startsWith("image/")) {
                return absoluteUrl(link, media.attr("url"));
            }
        }
        Element image = item.select("media|thumbnail[url]").first();
        if (image != null) {
            return absoluteUrl(link, image.attr("url"));
        }
        image = item.select("enclosure[url][type^=image/]").first();
        if (image != null) {
            return absoluteUrl(link, image.attr("url"));
        }
        image = item.select("link[rel=enclosure][href][type^=image/]").first();
        if (image != null) {
            return absoluteUrl(link, image.attr("href"));
        }
        image = item.select("itunes|image[href]").first();
        if (image != null) {
            return absoluteUrl(link, image.attr("href"));
        }
        return "";
    }

    /**
     * One image as HTML, put before the content when the content shows no image.
     */
    public static String getImageHtml(String imageUrl) {
        return "<p>" + new Element("img").attr("src", imageUrl).outerHtml() + "</p>";
    }

    /**
     * Links to the item's media enclosures (audio, video and other files; images are found by
     * findItemImageUrl). Never null: "" when the item has none.
     */
    public static String getExtraHtml(Element item) {
        StringBuilder html = new StringBuilder();
        Elements enclosures = item.select("enclosure[url]");
        enclosures.addAll(item.select("link[rel=enclosure][href]"));
        for (Element enclosure : enclosures) {
            if (enclosure.attr("type").startsWith("image/")) {
                continue;
            }
            String url = enclosure.hasAttr("url") ? enclosure.attr("url") : enclosure.attr("href");
            String name = url.substring(url.lastIndexOf('/') + 1);
            Element anchor = new Element("a").attr("href", url).text(TextUtils.isEmpty(name) ? url : name);
            html.append("<p>").append(anchor.outerHtml()).append("</p>");
        }
        return html.toString();
    }

    private static String absoluteUrl(String link, String url) {
        String resolved = TextUtils.isEmpty(link) ? url : StringUtil.resolve(link, url);
        return TextUtils.isEmpty(resolved) ? url : resolved;
    }
}
