/*
 * Turns an RSS, RDF or Atom XML feed, given as a stream or as an already parsed jsoup document,
 * into a list of FeedItem records for one feed id. parseItems or selectItems first finds the entry
 * elements and sets the isRss field, and the per-entry helpers then receive that field, so the
 * selection step must run before the loop. For each entry, the title, author, date, link and
 * content come from the first non-empty candidate tag in a fixed order. The content is then
 * re-parsed as HTML, cleaned, searched for an image and shortened into a plain-text summary. A
 * failing entry is printed and skipped, and entries with neither a title nor a description are
 * dropped.
 */
package com.jallavex.app.feed;

import android.text.TextUtils;

import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.util.DateParser;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class parses RSS and Atom feeds into FeedItem objects.
 */

public class FeedParser2 {

    /**
     * True unless the last parseItems or selectItems call matched entries under feed; it belongs
     * to the instance and holds only until the next such call.
     */
    private boolean isRss = true;

    public FeedParser2() {
    }

    /**
     * Builds a plain-text teaser: the first 2048 characters of markup are parsed and the text is
     * cut to 156 characters plus an ellipsis, so 300 characters of text become 157. Null input,
     * empty input or any exception gives an empty string.
     */
    private String makeSummary(String html) {
        String stringToReturn = "";
        if (TextUtils.isEmpty(html)) {
            return stringToReturn;
        }
        try {
            String contentString;

            if (html.length() > 2048) {
                contentString = html.substring(0, 2048);
            } else {
                contentString = html;
            }

            org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(contentString, "", Parser.htmlParser());
            String parsedString = document.text();
            if (parsedString.length() > 156) {
                stringToReturn = parsedString.substring(0, 156) + "\u2026";
            } else {
                stringToReturn = parsedString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringToReturn;
    }

    /**
     * If available, get first value of element from element.
     * Else return empty string.
     */
    private String getFirstText(Element element, String key) {
        // Only the first match whose parent().tagName() equals element.tagName() is returned. No match, or any
        // exception, gives "" rather than null.
        try {
            ArrayList<Element> elems = element.select(key);
            if (!elems.isEmpty()) {
                for (Element elem : elems) {
                    // Comparing tag names keeps direct children of the item and skips same-named
                    // tags nested deeper, such as a title inside a child element.
                    if (elem != null && elem.parent().tagName().equals(element.tagName())) {
                        return elem.text();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * RSS tries dc:creator; Atom takes the name inside the first author element at any depth. An
     * empty result in either case falls back to the full text of the first direct author child.
     */
    private String getAuthor(Element element, boolean isRss) {
        String author = "";

        if (isRss) {
            //try dc:creator first
            author = getFirstText(element, "dc|creator");
        } else {
            Element authorElement = element.getElementsByTag("author").first();
            if (authorElement != null && (authorElement = authorElement.getElementsByTag("name").first()) != null) {
                author = authorElement.text();
            } else {
                author = "";
            }
        }
        //If dc:creator is empty, try author
        if (TextUtils.isEmpty(author)) {
            author = getFirstText(element, "author");
        }
        return author;
    }

    /**
     * Prefers fulltext, then content:encoded (RSS) or content (Atom), then description or summary.
     * The getExtraHtml output is always appended, even when all three are empty.
     */
    private String getContent(Element element, boolean isRss) {
        String content = getFirstText(element, "fulltext");
        if (TextUtils.isEmpty(content)) {
            content = getFirstText(element, isRss ? "content|encoded" : "content");
            if (TextUtils.isEmpty(content)) {
                content = getFirstText(element, isRss ? "description" : "summary");
            }
        }
        content += ArticleHtmlUtils.getExtraHtml(element);

        return content;
    }

    /**
     * Returns the raw text of the first non-empty of nine date tags, or an empty string; parseFeed
     * converts it with DateParser only when it is non-empty.
     */
    private String getPubDate(Element element) {
        String pubDate = getFirstText(element, "pubDate");
        if (TextUtils.isEmpty(pubDate)) {
            pubDate = getFirstText(element, "dc|date");
            if (TextUtils.isEmpty(pubDate)) {
                pubDate = getFirstText(element, "published");
                if (TextUtils.isEmpty(pubDate)) {
                    pubDate = getFirstText(element, "updated");
                    if (TextUtils.isEmpty(pubDate)) {
                        pubDate = getFirstText(element, "atom|updated");
                        if (TextUtils.isEmpty(pubDate)) {
                            pubDate = getFirstText(element, "atom|published");
                            if (TextUtils.isEmpty(pubDate)) {
                                pubDate = getFirstText(element, "a10|updated");
                                if (TextUtils.isEmpty(pubDate)) {
                                    pubDate = getFirstText(element, "date");
                                    if (TextUtils.isEmpty(pubDate)) {
                                        pubDate = getFirstText(element, "publishedDate");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return pubDate;
    }

    /**
     * Parses the stream as UTF-8 XML and tries items under channel (RSS), entries under feed
     * (Atom), items under rdf|rdf (RDF), then items under feed. isRss is reset to true on each
     * call and set to false only for entries under feed, so RDF, the last layout and an empty
     * result all count as RSS.
     */
    private org.jsoup.select.Elements parseItems(InputStream inputStream) throws IOException {
        Element document = org.jsoup.Jsoup.parse(inputStream, "UTF-8", "", Parser.xmlParser());
        org.jsoup.select.Elements itemElements = document.select("channel").select("item");
        isRss = true;
        if (itemElements.isEmpty()) {
            itemElements = document.select("feed").select("entry");
            if (itemElements.isEmpty()) {
                itemElements = document.select("rdf|rdf").select("item");
                if (itemElements.isEmpty()) {
                    itemElements = document.select("feed").select("item");
                }
            } else {
                isRss = false;
            }
        }
        return itemElements;
    }

    /**
     * Uses the same selection and isRss rule as parseItems, for a document parsed elsewhere.
     */
    private org.jsoup.select.Elements selectItems(org.jsoup.nodes.Document document) {
        org.jsoup.select.Elements itemElements = document.select("channel").select("item");
        isRss = true;
        if (itemElements.isEmpty()) {
            itemElements = document.select("feed").select("entry");
            if (itemElements.isEmpty()) {
                itemElements = document.select("rdf|rdf").select("item");
                if (itemElements.isEmpty()) {
                    itemElements = document.select("feed").select("item");
                }
            } else {
                isRss = false;
            }
        }
        return itemElements;
    }

    /**
     * RSS uses the text of the link child; Atom uses the href of the first direct-child link,
     * preferring rel=alternate, then type=text/html, then any link with an href. Empty results
     * fall back to feedburner:origLink, then to guid or id if it looks like an http(s) URL.
     */
    private String getLink(Element element, boolean isRss) {
        String link = "";
        if (isRss) {
            link = getFirstText(element, "link");
        } else {
            ArrayList<Element> linkElements = element.select("link[rel=alternate]");
            if (linkElements.isEmpty()) {
                linkElements = element.select("link[type=text/html]");
                if (linkElements.isEmpty()) {
                    linkElements = element.select("link[href]");
                }
            }
            if (!linkElements.isEmpty()) {
                for (Element linkElement : linkElements) {
                    if (linkElement != null && linkElement.parent().tagName().equals(element.tagName())) {
                        link = linkElement.attr("href");
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(link)) {
            link = getFirstText(element, "feedburner|origLink");
            if (TextUtils.isEmpty(link)) {
                String itemId = "";

                try {
                    itemId = getFirstText(element, "guid");
                    if (TextUtils.isEmpty(itemId)) {
                        itemId = getFirstText(element, "id");
                    }

                    if (itemId.matches("^http(s{0,1})://[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*")) {
                        link = itemId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return link;
    }

    /**
     * An IOException from reading the stream reaches the caller; an exception for one entry is
     * printed and only that entry is skipped.
     */
    public List<FeedItem> parseFeed(int feedId, InputStream inputStream) throws IOException {

        List<FeedItem> itemList = new ArrayList<>();
        // Must run before the loop, since it sets isRss for every entry's author, link and content
        // lookups.
        org.jsoup.select.Elements itemsElements = parseItems(inputStream);
        for (Element itemElement : itemsElements) {
            try {
                String title = getFirstText(itemElement, "title");
                String author = getAuthor(itemElement, isRss);
                String pubDate = getPubDate(itemElement);
                // Stays 0 when no date is found; ArticleAdapter and RelatedPostsPagerAdapter then
                // format the stored date string instead of showing a relative time.
                long dateInMillis = 0L;
                if (!TextUtils.isEmpty(pubDate)) {
                    dateInMillis = DateParser.parseToMillis(pubDate, false);
                }
                String link = getLink(itemElement, isRss);
                String content = getContent(itemElement, isRss);
                // Re-parsing the content as HTML gives a body element for cleanup and the image
                // search; the description is that body's inner HTML after cleanup.
                org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content, "", Parser.htmlParser());

                Element element = doc.body();
                ArticleHtmlUtils.cleanUp(element);

                String description = element.html();

                // Images in the content come first; only if none gives a URL is the entry itself
                // searched, and that image's HTML is then put in front of the description.
                String imageUrl = ArticleHtmlUtils.findImageUrl(element.select("img"), link);

                if (TextUtils.isEmpty(imageUrl)) {
                    try {
                        imageUrl = ArticleHtmlUtils.findItemImageUrl(itemElement, link);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            description = ArticleHtmlUtils.getImageHtml(imageUrl) + description;
                        }
                    } catch (Exception e) {
                    }
                }

                // Entries with neither a title nor a description are dropped without notice.
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
                    FeedItem feedItem = new FeedItem(feedId, title, author, pubDate, dateInMillis, link, imageUrl, description, makeSummary(description), 1, 0, 0);
                    itemList.add(feedItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Runs the same per-entry pipeline as parseFeed on an already parsed document, so no
     * IOException is declared; the two loops need to stay in step.
     */
    public List<FeedItem> parseFeedDocument(int feedId, org.jsoup.nodes.Document document) {
        List<FeedItem> itemList = new ArrayList<>();
        org.jsoup.select.Elements itemsElements = selectItems(document);
        for (Element itemElement : itemsElements) {
            try {
                String title = getFirstText(itemElement, "title");
                String author = getAuthor(itemElement, isRss);
                String pubDate = getPubDate(itemElement);
                long dateInMillis = 0L;
                if (!TextUtils.isEmpty(pubDate)) {
                    dateInMillis = DateParser.parseToMillis(pubDate, false);
                }
                String link = getLink(itemElement, isRss);
                String content = getContent(itemElement, isRss);
                org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content, "", Parser.htmlParser());

                Element element = doc.body();
                ArticleHtmlUtils.cleanUp(element);

                String description = element.html();

                String imageUrl = ArticleHtmlUtils.findImageUrl(element.select("img"), link);

                if (TextUtils.isEmpty(imageUrl)) {
                    try {
                        imageUrl = ArticleHtmlUtils.findItemImageUrl(itemElement, link);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            description = ArticleHtmlUtils.getImageHtml(imageUrl) + description;
                        }
                    } catch (Exception e) {
                    }
                }

                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
                    FeedItem feedItem = new FeedItem(feedId, title, author, pubDate, dateInMillis, link, imageUrl, description, makeSummary(description), 1, 0, 0);
                    itemList.add(feedItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemList;
    }

}
