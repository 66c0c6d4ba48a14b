/*
 * The link flag picks one of two calls. Linking sends the whole social model under its provider,
 * while unlinking sends only the provider. In both cases the server's SocialModel is returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Links the social account to the signed-in user, or unlinks the user's account of its provider.
 */
public class EndUserAuthLinkRequest extends BaseRetrofitRequest<SocialModel> {

    private SocialModel socialModel;
    /**
     * True links and false unlinks. socialModel must carry a provider in both cases, since both
     * calls read it.
     */
    private boolean link;

    public EndUserAuthLinkRequest(SocialModel socialModel, boolean link) {
        this.socialModel = socialModel;
        this.link = link;
    }

    @Override
    public SocialModel loadDataFromNetwork() throws Exception {
        return link
                ? getService().linkEndUserAuthentication(socialModel.getProvider(), socialModel)
                : getService().unlinkEndUserAuthentication(socialModel.getProvider());
    }
}
