/*
 * Web view client for module pages that turns URL commands from the page into native actions. Any
 * URL starting with "http" is intercepted once the base client's own check has passed, and it
 * becomes a single "externallink" parameter instead of being parsed for query values.
 * processParameters lets the base class act first, then tests keys in a fixed order, so only the
 * first matching key is handled. Unmatched maps fall through to the action check and to an
 * optional extra handler that the owner sets.
 */
package com.fennenor.app.modules.base.webviewclient;

import com.fennenor.app.manager.SoundFxService;
import com.fennenor.app.ui.view.Html5WebViewClient;

import java.util.HashMap;
import java.util.Map;

public abstract class ModuleWebViewClient extends Html5WebViewClient {
	
	private SoundFxService mSoundFxService;
	private ExtraParametersHandler mExtraParametersHandler;

	public ModuleWebViewClient(SoundFxService soundFxService) {
		mSoundFxService = soundFxService;
	}

	@Override
	protected boolean shouldOverideUrl(String url) {
		if (super.shouldOverideUrl(url)) {
			return true;
		}
		// Any scheme beginning with "http", including "https", is overridden, so the page never
		// navigates there by itself.
		return url.startsWith("http");
	}

	@Override
	protected Map<String, String> getQueryParams(String url) {
		if (!url.startsWith("http")) {
			return super.getQueryParams(url);
		}

		// The full URL is kept as one value, so its own query string is never split into separate
		// keys.
		Map<String, String> queryParams = new HashMap<>();
		queryParams.put("externallink", url);
		return queryParams;
	}

	@Override
	protected void processParameters(Map<String, String> parameters) {
		super.processParameters(parameters);

		if (parameters.containsKey("barsstatus")) {
			// ignored
		} else if (parameters.containsKey("sideswipe")) {
			String value = parameters.get("sideswipe");
			// Only the exact value "disable" locks the drawer; any other value, such as "enable",
			// unlocks it.
			onSetDrawerLockedEvent(value.equals("disable"));
		} else if (parameters.containsKey("appnav")) {
			// ignored
		} else if (parameters.containsKey("headertitle")) {
			// ignored
		} else if (parameters.containsKey("externallink")) {
			// already opened by super.processParameters
		} else if (parameters.containsKey("playSound")) {
			String value = parameters.get("playSound");
			mSoundFxService.playSound(value);
		} else if (parameters.containsKey("playMusic")) {
			String value = parameters.get("playMusic");
			mSoundFxService.playMusic(value);
		} else {
			String value = "";
			if (parameters.containsKey("action")) {
				value = parameters.get("action");
				if(value.equals("tooglesidemenu")){
					onToggleSidebarEvent();
				}
				if(value.equals("togglefullscreen")){
					// ignored
				}
				if(value.equals("resizetofullscreen")){
					// ignored
				}
				if(value.equals("resizetooriginal")){
					// ignored
				}
			} else if(parameters.containsKey("settab")){
				// ignored
			}
			// The extra handler only sees maps that matched none of the earlier keys, whether or
			// not they held an action.
			if (mExtraParametersHandler != null) {
				mExtraParametersHandler.processParameters(parameters);
			}
		}

	}

	public void setExtraParametersHandler(ExtraParametersHandler extraParametersHandler) {
		mExtraParametersHandler = extraParametersHandler;
	}

	public abstract void onSetDrawerLockedEvent(boolean locked);

	@Override
	public abstract void onOpenUrl(String url);

	public abstract void onToggleSidebarEvent();

	public interface ExtraParametersHandler {

		void processParameters(Map<String, String> parameters);
	}

}
