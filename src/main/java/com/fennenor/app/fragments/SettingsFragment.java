/*
 * Shows the settings screen: music and sound-effect switches, a language picker, a
 * battle-notification switch, a logout row and the app and assets versions. Views are bound in
 * onCreateView and unbound in onDestroyView, and every onResume reloads values from mPreferences
 * through fillCurrentSettings, which also attaches the switch listeners and builds the language
 * picker. Music, sound and language changes are written to mPreferences, while the battle switch
 * goes through mApi and is turned back on error. The host activity must implement
 * OnFragmentInteractionListener, which onAttach checks, and it receives the logout click.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fennenor.app.BuildConfig;
import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.Locale;
import com.fennenor.app.rest.CachedCallback;
import com.fennenor.app.rest.dto.BattlePushPreferenceResponseDTO;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerAutofitTextView;
import com.fennenor.app.ui.widgets.SwitchButton;
import com.fennenor.app.util.MusicManager;
import com.fennenor.app.util.PopupMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class SettingsFragment extends BaseFragment
{
	@BindView(R.id.cb_background_music)
	SwitchButton cbBackgroundMusic;

	@BindView(R.id.cb_sound_effects)
	SwitchButton cbSoundEffects;

	// Languages
	@BindView(R.id.cb_portuguese)
	SwitchButton cbPortuguese;
	@BindView(R.id.cb_english)
	SwitchButton cbEnglish;
	@BindView(R.id.cb_italian)
	SwitchButton cbItalian;
	@BindView(R.id.cb_french)
	SwitchButton cbFrench;
	@BindView(R.id.cb_spanish)
	SwitchButton cbSpanish;
	@BindView(R.id.cb_german)
	SwitchButton cbGerman;

	@BindView(R.id.ll_logout)
	LinearLayout llLogout;

	@BindView(R.id.cb_battles)
	SwitchButton cbBattles;

	@BindView(R.id.ll_battle)
	LinearLayout llBattle;

	@BindView(R.id.tv_battle_info)
	TextView tvBattleInfo;

	@BindView(R.id.language_select)
	LinearLayout languageSelectLayout;

	@BindView(R.id.ll_portuguese)
	LinearLayout ptLayout;
	@BindView(R.id.ll_spanish)
	LinearLayout esLayout;
	@BindView(R.id.ll_french)
	LinearLayout frLayout;
	@BindView(R.id.ll_italian)
	LinearLayout itLayout;
	@BindView(R.id.ll_german)
	LinearLayout deLayout;
	@BindView(R.id.ll_english)
	LinearLayout enLayout;

	@BindView(R.id.appVersion)
	TextView appVersion;
	@BindView(R.id.assetsVersion)
	ContainerAutofitTextView assetsVersion;

	/**
	 * Host activity, set in onAttach and cleared in onDetach; logout clicks go through it, so they
	 * rely on the fragment being attached.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * Returned by ButterKnife.bind in onCreateView; onDestroyView unbinds it, which nulls every
	 * bound view field.
	 */
	private Unbinder unbinder;

	public static SettingsFragment newInstance()
	{
		return new SettingsFragment();
	}

	/**
	 * A tap anywhere on the row flips the switch, relying on the checked-change listener set in
	 * fillCurrentSettings to save the setting.
	 */
	@OnClick(R.id.ll_background_music)
	public void onBackgroundMusicClick()
	{
		cbBackgroundMusic.toggle();
	}

	@OnClick(R.id.ll_sound_effects)
	public void onSoundEffectsClick()
	{
		cbSoundEffects.toggle();
	}

	// Portuguese
	@OnClick(R.id.ll_portuguese)
	public void onPortuguseClick()
	{
		// performClick runs the switch's OnClickListener, which showLanguageSelector sets to the
		// language handler, so tapping the row goes through the same confirmation as tapping the
		// switch.
		cbPortuguese.performClick();
	}

	// English
	@OnClick(R.id.ll_english)
	public void onEnglishClick()
	{
		cbEnglish.performClick();
	}

	@OnClick(R.id.ll_spanish)
	public void onSpanishClick()
	{
		cbSpanish.performClick();
	}

	@OnClick(R.id.ll_german)
	public void onGermanClick()
	{
		cbGerman.performClick();
	}

	@OnClick(R.id.ll_logout)
	public void onLogoutClick()
	{
		mListener.onLogoutClick();
	}

	/**
	 * The battle row and its info text are hidden here when Learn is off and again in
	 * fillCurrentSettings when Battles is off; nothing shows them, so they appear only with both
	 * features.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		unbinder = ButterKnife.bind(this, view);

		if (!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Learn))
		{
			llBattle.setVisibility(View.GONE);
			tvBattleInfo.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getArguments();
	}

	/**
	 * Fails at attach time with a message naming the activity if the host lacks the listener,
	 * rather than later on a logout tap.
	 */
	@Override
	public void onAttach(Activity context)
	{
		super.onAttach(context);
		try
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so the values are read again from mPreferences each time the
		// fragment returns to the foreground.
		fillCurrentSettings();
	}

	/**
	 * Each enabled locale with one of the six known codes shows its row, gets the shared click
	 * handler and enters languagesMap; other codes are skipped. With fewer than two locales it
	 * returns at once. Example: en, de and ja give size 3, so English and German appear and ja is
	 * ignored.
	 */
	private void showLanguageSelector()
	{
		ArrayList<Locale> enabledLocales = mPreferences.getEnabledLocales();

		if (enabledLocales.size() < 2)
		{
			return;
		}

		// Holds only switches of enabled locales, so the click handler never changes the others.
		final Map<SwitchButton, String> languagesMap = new HashMap();

		languageSelectLayout.setVisibility(View.VISIBLE);

		final String currentLocale = mPreferences.getCulture();
		// Checks only the switch whose code equals the stored culture, e.g. "es" checks cbSpanish
		// alone; run now and again when a change is declined.
		final Runnable setDefaultLocale = new Runnable()
		{
			@Override
			public void run()
			{
				cbEnglish.setChecked(currentLocale.equals("en"));
				cbFrench.setChecked(currentLocale.equals("fr"));
				cbGerman.setChecked(currentLocale.equals("de"));
				cbItalian.setChecked(currentLocale.equals("it"));
				cbPortuguese.setChecked(currentLocale.equals("pt_PT"));
				cbSpanish.setChecked(currentLocale.equals("es"));
			}
		};
		setDefaultLocale.run();

		View.OnClickListener languageClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Matches by view id: the clicked switch is re-checked or confirmed and every
				// other mapped switch is unchecked, so one language looks selected.
				SwitchButton clickedOne = (SwitchButton) view;
				for (final Map.Entry<SwitchButton, String> entry : languagesMap.entrySet())
				{
					if (clickedOne.getId() == entry.getKey().getId())
					{
						// Tapping the current language must not leave it unchecked, so it is
						// simply checked again.
						if (entry.getValue().equals(currentLocale))
						{
							entry.getKey().setChecked(true);
						}
						else
						{
							// On yes the culture is stored and the app restarts to apply it; on no
							// setDefaultLocale puts the check back on the current culture.
							PopupMessage.showInfoDialog(getContext(), getString(R.string.change_language_popup_confirmation))
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe((Boolean confirmed) ->
									{
										if (confirmed)
										{
											entry.getKey().setChecked(true);
											mPreferences.setCulture(entry.getValue());
											getBaseActivity().restartApp(true);
										}
										else
										{
											setDefaultLocale.run();
										}
									});
							entry.getKey().setChecked(true);
						}
					}
					else
					{
						entry.getKey().setChecked(false);
					}
				}
			}
		};

		for (com.fennenor.app.model.Locale locale : enabledLocales)
		{
			if (locale.getCode().equals("pt_PT"))
			{
				ptLayout.setVisibility(View.VISIBLE);
				cbPortuguese.setOnClickListener(languageClickListener);
				languagesMap.put(cbPortuguese, "pt_PT");
			}
			else if (locale.getCode().equals("en"))
			{
				enLayout.setVisibility(View.VISIBLE);
				cbEnglish.setOnClickListener(languageClickListener);
				languagesMap.put(cbEnglish, "en");
			}
			else if (locale.getCode().equals("it"))
			{
				itLayout.setVisibility(View.VISIBLE);
				cbItalian.setOnClickListener(languageClickListener);
				languagesMap.put(cbItalian, "it");
			}
			else if (locale.getCode().equals("fr"))
			{
				frLayout.setVisibility(View.VISIBLE);
				cbFrench.setOnClickListener(languageClickListener);
				languagesMap.put(cbFrench, "fr");
			}
			else if (locale.getCode().equals("es"))
			{
				esLayout.setVisibility(View.VISIBLE);
				cbSpanish.setOnClickListener(languageClickListener);
				languagesMap.put(cbSpanish, "es");
			}
			else if (locale.getCode().equals("de"))
			{
				deLayout.setVisibility(View.VISIBLE);
				cbGerman.setOnClickListener(languageClickListener);
				languagesMap.put(cbGerman, "de");
			}
		}
	}

	/**
	 * The stored values are applied before the listeners are attached, so on the first fill
	 * loading them neither writes preferences back, starts music nor sends a battle request.
	 */
	private void fillCurrentSettings()
	{
		appVersion.setText(String.format(this.getString(R.string.app_version), mPreferences.getContainerName(), BuildConfig.VERSION_NAME));
		// Shows the first six characters of the assets version; a shorter string makes substring
		// throw StringIndexOutOfBoundsException.
		assetsVersion.setText(SeiMaisApplication.getInstance().getAssetsPreferences().getAssetsVersion().substring(0, 6));

		if (!mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Battles))
		{
			llBattle.setVisibility(View.GONE);
			tvBattleInfo.setVisibility(View.GONE);
		}

		// A switch reads on for not muted, so the stored muted flags are inverted here and in the
		// listeners.
		cbBackgroundMusic.setChecked(!mPreferences.isBackgroundMusicMuted());
		cbSoundEffects.setChecked(!mPreferences.isSoundFXMuted());

		cbBackgroundMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreferences.setBackgroundMusicMuted(!isChecked);

				// Turning music off pauses it; turning it on starts the general background track.
				if(!isChecked) {
					MusicManager.pause(500);
				} else {
					MusicManager.play(getActivity(), 1000, R.raw.background_music_geral);
				}
			}
		});

		cbSoundEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreferences.setSoundFXMuted(!isChecked);
			}
		});

		showLanguageSelector();

		cbBattles.setChecked(mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications));

		cbBattles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				// Each change shows the loading state and calls mApi.battlePushPreference; a
				// cached response is handled the same as a fresh one.
				setLoading(true);
				mApi.battlePushPreference( new CachedCallback<BattlePushPreferenceResponseDTO>(SettingsFragment.this)
				{
					@Override
					public void onFromCache(BattlePushPreferenceResponseDTO battlePushPreferenceResponseDTO) throws IllegalStateException
					{
						onSuccess(battlePushPreferenceResponseDTO);
					}

					@Override
					public void onSuccess(BattlePushPreferenceResponseDTO battlePushPreferenceResponseDTO) throws IllegalStateException
					{
						setLoading(false);
						// The stored flag takes receivePushes from the response, and both error
						// paths later restore the switch to that flag.
						mPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, battlePushPreferenceResponseDTO.receivePushes());
					}

					@Override
					public void onError(BattlePushPreferenceResponseDTO battlePushPreferenceResponseDTO) throws IllegalStateException
					{
						// Both error paths clear the loading state and turn the switch back, without
						// a new request, to the stored flag, which keeps its previous value.
						setLoading(false);
						cbBattles.setCheckedNoEvent(mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications));
					}

					@Override
					public void onError(RetrofitError error) throws IllegalStateException
					{
						setLoading(false);
						cbBattles.setCheckedNoEvent(mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications));
					}
				});
			}
		});
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropped so the fragment keeps no reference to the activity after detach.
		mListener = null;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A second unbind throws IllegalStateException, as SettingsFragment_ViewBinding.unbind
		// shows.
		unbinder.unbind();
	}

	/**
	 * The host activity implements this; onLogoutClick is called when the logout row is tapped.
	 */
	public interface OnFragmentInteractionListener
	{
		void onLogoutClick();
	}
}
