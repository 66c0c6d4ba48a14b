/*
 * A Simple XML model in which rss holds one channel, the channel holds item elements directly, and
 * each item keeps its title strings, its credit text and the url attribute of its content element.
 * Every class uses strict=false, so elements and attributes that are not mapped are ignored.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A Flickr public feed in RSS 2.0 with Media RSS: each item's titles, photographer and photo.
 */
@Root(name = "rss", strict = false)
public class FlickrResponseRss {

    /**
     * This element is required by default, so a document with no channel element fails to parse.
     */
    @Element(name = "channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    @Root(strict = false)
    public static class Channel {

        /**
         * inline=true collects item elements that sit directly under channel, with no wrapper
         * element. required=false leaves the list null when the channel has no items.
         */
        @ElementList(entry = "item", inline = true, required = false)
        private List<Item> itemList;

        public List<Item> getItemList() {
            return itemList;
        }
    }

    @Root(strict = false)
    public static class Item {

        /** The item's title and its media:title, which share the local name "title". */
        @ElementList(entry = "title", inline = true, required = false)
        private List<String> list;

        @Element(name = "credit", required = false)
        private String nickname;

        @Element(name = "content", required = false)
        private Content content;

        public List<String> getList() {
            return list;
        }

        public String getNickname() {
            return nickname;
        }

        public Content getContent() {
            return content;
        }
    }

    @Root(strict = false)
    public static class Content {

        /**
         * This attribute is required, so a content element without a url attribute makes the whole
         * parse fail.
         */
        @Attribute(name = "url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
