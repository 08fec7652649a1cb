package com.obsavel.VsCommunity.Api;

/**
 * Stand-in for the community server client's callback (the server can't be had): the answer to
 * an action sent to the server. No server is reached, so nothing calls it.
 */
public interface VSApiInterFace {
	void VideoShowActionApiCallBake(String action, int code, String data);
}
