/*
 * Runs the innovation module inside a web view and connects the page to the camera, gallery and
 * location. The page asks for a photo or a location through URL parameters that the web-view
 * client passes to processParameters. The photo and GPS handlers then request permissions or start
 * activities through this fragment, so the results come back to onRequestPermissionsResult and
 * onActivityResult. These send a Base64 image or a latitude,longitude pair back to the page with
 * javascript: calls. While the view exists, a sidebar listener pushes the unread count to the
 * page.
 */
package com.fennenor.app.modules.innovation.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.GPSParameterHandler;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;
import java.util.Map;

public class InnovationModuleFragment extends WebViewModuleFragment {

	/**
	 * The same key registers the listener in onViewCreated and unregisters it in onDestroyView,
	 * which pairs the two calls.
	 */
	private static final String NOTIFICATIONS_REFRESH_LISTENER_KEY = "NOTIFICATIONS_REFRESH_LISTENER_KEY";

	/**
	 * Both handlers are created in getWebViewClient and read by the permission callback, so that
	 * method must have run before a permission result arrives.
	 */
	private PhotoParameterHandler mPhotoParameterHandler;
	private GPSParameterHandler mGpsParameterHandler;

	public static final String MODULE_NAME = "innovation";
	public static final String CONTRIBUTE_DETAILS_PAGE = "CONTRIBUTE_DETAILS_PAGE";
	public static final String INNOVATION_TYPES_VIEW = "INNOVATION_TYPES_VIEW";
	public static final String INNOVATION_TYPE_DEEP_LINK = "INNOVATION_TYPE_DEEP_LINK";

	@Override
	public boolean isRootView() {return false;}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		SeiMaisApplication.getInstance().getSidebarManager().registerNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY, new SidebarManager.NotificationsRefreshListener() {
			@Override
			public void unreadCount(int count) {
				// The count can arrive after the fragment is detached; this guard keeps the web
				// view from being called then.
				if (!isAdded()) {
					return;
				}

				// Zero hides the dot; any other count is passed as a number literal, e.g. 3 gives
				// javascript:showSideMenuDot(3).
				if (count == 0) {
					webView.loadUrl("javascript:hideSideMenuDot()");
					return;
				}

				webView.loadUrl("javascript:showSideMenuDot(" + count + ")");
			}
		});
	}

	@Override
	public ModuleWebViewClient getWebViewClient() {
		// Each override forwards to the fragment, so a permission request or a started activity
		// reports back to this fragment's callbacks.
		mPhotoParameterHandler = new PhotoParameterHandler() {
			@Override
			public String getString(int resourceId) {
				return InnovationModuleFragment.this.getString(resourceId);
			}

			@Override
			public void requestPermissions(String[] permissions, int requestCode) {
				InnovationModuleFragment.this.requestPermissions(permissions, requestCode);
			}

			@Override
			public Context getContext() {
				return InnovationModuleFragment.this.getContext();
			}

			@Override
			public void startActivityForResult(Intent intent, int requestCode) {
				InnovationModuleFragment.this.startActivityForResult(intent, requestCode);
			}
		};

		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				sendGpsToWebview(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {}
		};
		// The location manager comes from the fragment's context, so the fragment must be attached
		// when the client is built.
		mGpsParameterHandler = new GPSParameterHandler((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE), locationListener) {
			@Override
			public String getString(int id) {
				return InnovationModuleFragment.this.getString(id);
			}

			@Override
			public void requestPermissions(String[] permissions, int requestCode) {
				InnovationModuleFragment.this.requestPermissions(permissions, requestCode);
			}

			@Override
			public Context getContext() {
				return InnovationModuleFragment.this.getContext();
			}

			@Override
			public void startActivityForResult(Intent intent, int requestCode) {
				InnovationModuleFragment.this.startActivityForResult(intent, requestCode);
			}
		};

		ModuleWebViewClient webViewClient = super.getWebViewClient();
		webViewClient.setExtraParametersHandler(new ModuleWebViewClient.ExtraParametersHandler() {
			@Override
			public void processParameters(Map<String, String> parameters) {
				// Keys are checked in this order and values are compared ignoring case, e.g.
				// action=GetPhoto opens the photo dialog; a value other than getphoto or getgps
				// does nothing.
				String[] allowedParamKeys = {"innovation", "action"};
				for (String key : allowedParamKeys) {
					if (parameters.containsKey(key)) {
						if (parameters.get(key).equalsIgnoreCase("getphoto")) {
							mPhotoParameterHandler.showTakePhotoDialog();
						} else if (parameters.get(key).equalsIgnoreCase("getgps")) {
							// With location off, an alert is shown and the method returns, so no
							// later key is processed.
							if (!mGpsParameterHandler.isLocationEnabled()) {
								mGpsParameterHandler.showAlert();
								return;
							}
							mGpsParameterHandler.dispatch(getContext());
						}
					}
				}
			}
		});

		return webViewClient;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SeiMaisApplication.getInstance().getSidebarManager().unregisterNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first grant result decides each case, and an empty result array counts as
		// denied.
		if (mPhotoParameterHandler.isCameraPermission(requestCode)) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mPhotoParameterHandler.dispatchTakePictureIntent();
			} else {
				PopupMessage.showErrorDialog(getContext(), getString(R.string.camera_permission_required_to_take_pictures));
			}
		} else if (mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mPhotoParameterHandler.dispatchPickPictureFromGallery();
			} else {
				PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
			}
		} else if (mGpsParameterHandler.isLocationPermission(requestCode)) {
			// The location setting is checked before the grant, so with location off the alert
			// shows even if permission was just granted, and dispatch never runs.
			if (!mGpsParameterHandler.isLocationEnabled()) {
				mGpsParameterHandler.showAlert();
				return;
			}

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mGpsParameterHandler.dispatch(getContext());
			} else {
				PopupMessage.showErrorDialog(getContext(), getString(R.string.location_permission_required));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Cancelled results, and request codes other than the two photo ones, are ignored before
		// any loading state is set.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode != PhotoParameterHandler.REQUEST_TAKE_PHOTO && requestCode != PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY) {
			return;
		}

		// Each onPostExecute switches loading off before its null check, so a failed conversion
		// still clears it.
		setLoading(true);

		if (requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
			// The camera result's bitmap is read from the extras under the key data, then
			// converted to Base64 by a task whose result arrives in onPostExecute.
			Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
			new ImageManager.BitmapToBase64Task(getContext()) {
				@Override
				protected void onPostExecute(final String base64Photo) {
					setLoading(false);
					if (base64Photo == null) {
						return;
					}

					sendBase64ImageToWebview(base64Photo);
				}
			}.execute(imageBitmap);
		} else {
			// The gallery path passes the picked URI and the battle_results_width dimension, which
			// the cast to int truncates, e.g. 320.7 becomes 320.
			new ImageManager.UriToBase64Task(getActivity(), (int) getResources().getDimension(R.dimen.battle_results_width)) {
				@Override
				protected void onPostExecute(final String base64Photo) {
					setLoading(false);

					if (base64Photo == null) {
						return;
					}

					sendBase64ImageToWebview(base64Photo);
				}
			}.execute(data.getData());
		}
	}

	@Override
	public String getAnchor() {
		if (!mRoute.isEmpty()) {
			return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
		}

		// Only these two sections have their own anchors; INNOVATION_TYPES_VIEW and any other
		// section use the base anchor.
		if (mSection.equals(CONTRIBUTE_DETAILS_PAGE)) {
			return "#innovationDetailsView";
		} else if (mSection.equals(INNOVATION_TYPE_DEEP_LINK)) {
			return "#innovationCreateView";
		}
 
		return super.getAnchor();
	}
	
	@Override
	public String getActionBarTitle() {
		return this.getString(R.string.innovation);
	}
	
    public void sendGpsToWebview(Location location) {
    	// Coordinates use Java's double text form, e.g. latitude -23.5 and longitude -46.6 give
    	// setGPSWebCall("-23.5,-46.6");
    	StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(location.getLatitude());
		stringBuilder.append(",");
		stringBuilder.append(location.getLongitude());
		String latlng = stringBuilder.toString();

		webView.loadUrl("javascript:setGPSWebCall(\"" + latlng+ "\");");
	}

	public void sendBase64ImageToWebview(String base64data) {
		// The whole Base64 string goes into the URL as one double-quoted argument, so the page
		// receives it in a single call.
		webView.loadUrl("javascript:setPhotoWebCall(\"" + base64data + "\");");
	}

    public static Fragment newInstance(final String section, String... parameters) {
         return newInstance(new InnovationModuleFragment(), section, parameters);
    }

	@Override
	public HashMap<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<>();

		// A route supplies all the parameters on its own, and the section and positional
		// parameters are then not consulted.
		if (!mRoute.isEmpty()) {
			parameters.putAll(mRoute.get().getParameters());
			return parameters;
		} else if (mParameters.length == 0) {
			return null;
		} else {
			if (mSection.equals(CONTRIBUTE_DETAILS_PAGE)) {
				parameters.put("innovation_token", mParameters[0]);
			} else if (mSection.equals(INNOVATION_TYPE_DEEP_LINK)) {
				parameters.put("innovation_type_token", mParameters[0]);
				// The deep-link case adds the user name and photo URL stored in preferences next
				// to the type token.
				parameters.put("user_name", mPreferences.getName());
				parameters.put("user_photo", mPreferences.getPhotoUrl());
			} else if (mSection.equals(INNOVATION_TYPES_VIEW)) {
				parameters.put("new_innovation", mParameters[0]);
			} else {
				return null;
			}

			return parameters;
		}
	}

	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}
}
