package com.lannoren.appmakerstorenative.utils.svg;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder that parses an SVG document from a stream; a malformed document fails the load.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    /**
     * The width and height are not used: the SVG is parsed as the document declares it.
     */
    @Override
    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            return new SimpleResource<>(SVG.getFromInputStream(source));
        } catch (SVGParseException e) {
            // Wrapped because decode may throw only IOException; Glide then reports the load as
            // failed.
            throw new IOException("Cannot parse SVG", e);
        }
    }

    /** Part of Glide's cache key: the same source decoded here always gives the same SVG. */
    @Override
    public String getId() {
        // Must stay unique and unchanged, or cached results stop matching this decoder.
        return "SvgDecoder.com.lannoren.appmakerstorenative.utils.svg";
    }
}
