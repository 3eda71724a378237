/*
 * Shows a summary of a space reservation or on-site registration and submits it to the booking
 * service. Arguments given to newInstance are read in onCreate, shown in labels built in
 * onCreateView, and turned into a BookingData when the confirm button is clicked. The static
 * MainActivity.reserveType picks the mode. In on-site mode the confirm click is fired
 * automatically once the view is built. After a booking succeeds, callbacks chain through category
 * lookup, usage logging, usage start and a dispenser check, and then post OmniEvent 62. Failures
 * map a server error code to localized text and pop the back stack down to its first entry.
 */
package com.soltavex.nlpi.view.space;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.CommonResponse;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.space.BookingData;
import com.soltavex.nlpi.module.space.BookingResult;
import com.soltavex.nlpi.module.space.BookingUserInfo;
import com.soltavex.nlpi.module.space.DispenserResult;
import com.soltavex.nlpi.module.space.ErrorListData;
import com.soltavex.nlpi.module.space.ResourceCategory;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Every argument is read unguarded in onCreate and onCreateView. The fragment must therefore be
 * built through newInstance, and partner and type must be non-null, because their length and
 * equals are called directly.
 */
public class ReserveConfirmFragment extends Fragment {
	public static final String TAG = "fragment_tag_reserve_confirm";

	/**
	 * Bundle keys for the six values passed to newInstance. The same key must be used for the put
	 * and the matching get in onCreate.
	 */
	private static final String ARG_KEY_TIME_PERIOD = "arg_key_time_period";
	private static final String ARG_KEY_SPACE_TITLE = "arg_key_space_title";
	private static final String ARG_KEY_SEAT_NUMBER = "arg_key_seat_number";
	private static final String ARG_KEY_PARTNER = "arg_key_partner";
	private static final String ARG_KEY_TYPE = "ARG_KEY_TYPE";
	private static final String ARG_KEY_RID = "ARG_KEY_RID";
	/**
	 * Copies of the arguments. timePeriod is expected as space-separated tokens, with the date
	 * first, the start time second and the end time fourth. partner holds newline-separated
	 * account identifiers, or is empty for a solo booking.
	 */
	private String timePeriod, spaceTitle, seatNumber, partner, type, rid;
	private TextView timePeriodTV, seatNumberTV, partnerTV, actionBarTitle, addPeopleTV;
	/**
	 * Set only when an on-site booking succeeds. The back and cancel handlers check it against
	 * null before ending usage of that booking id.
	 */
	private BookingResult mBookingResult;
	/**
	 * Captured in onAttach and cast to Activity for the partner booking call, so the host context
	 * must be an Activity.
	 */
	private Context mContext;

	/**
	 * Pattern matches the slash-separated strings built from timePeriod, so both ways of producing
	 * a start date give the same layout.
	 */
	transient SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	private View mView;
	/**
	 * partnerArrayRaw keeps the split input lines and partnerArrayList gathers resolved uuids.
	 * partnerArray is the final array handed to BookingData once every line has resolved.
	 */
	private String[] partnerArray;
	private String[] partnerArrayRaw;
	private ArrayList<String> partnerArrayList = new ArrayList<>();
	private boolean onSiteReserveSuccess = false;

	private Gson mGson = new Gson();

	/**
	 * Packs all six values into the argument bundle so they survive fragment recreation. Null
	 * values are stored as given.
	 */
	public static ReserveConfirmFragment newInstance(String timePeriod,
			String spaceTitle, String seatNumber, String partner, String type, String rid) {
		ReserveConfirmFragment fragment = new ReserveConfirmFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_KEY_TIME_PERIOD, timePeriod);
		bundle.putString(ARG_KEY_SPACE_TITLE, spaceTitle);
		bundle.putString(ARG_KEY_SEAT_NUMBER, seatNumber);
		bundle.putString(ARG_KEY_PARTNER, partner);
		bundle.putString(ARG_KEY_TYPE, type);
		bundle.putString(ARG_KEY_RID, rid);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is dereferenced without a check, so a fragment created without newInstance
		// fails here.
		timePeriod = getArguments().getString(ARG_KEY_TIME_PERIOD);
		spaceTitle = getArguments().getString(ARG_KEY_SPACE_TITLE);
		seatNumber = getArguments().getString(ARG_KEY_SEAT_NUMBER);
		partner = getArguments().getString(ARG_KEY_PARTNER);
		type = getArguments().getString(ARG_KEY_TYPE);
		rid = getArguments().getString(ARG_KEY_RID);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment manager attaches the returned
		// view itself.
		mView = inflater.inflate(R.layout.fragment_reserve_confirm, container,
				false);

		addPeopleTV = mView.findViewById(R.id.fragment_reserve_confirm_tv);

		// reserveType is static state owned by MainActivity; comparing against the literal selects
		// the on-site layout and flow.
		if (MainActivity.reserveType.equals("on-site")) {
			// For titles containing "B1", navigation and cancel are hidden and confirm gets a
			// literal label, leaving confirm as the only way out of the page.
			if (spaceTitle.contains("B1")) {
				mView.findViewById(R.id.fragment_reserve_confirm_fl_back)
						.setVisibility(View.GONE);
				mView.findViewById(R.id.fragment_reserve_confirm_fl_home)
						.setVisibility(View.GONE);
				mView.findViewById(R.id.fragment_reserve_confirm_cancel)
						.setVisibility(View.GONE);
				((TextView) mView.findViewById(R.id.fragment_reserve_confirm_confirm)).setText("完成");
			}
			// Heading is formatted from the current user's name and the space title. On-site mode
			// uses a different string resource and a literal cancel label.
			addPeopleTV.setText(getString(
					R.string.fragment_reserve_on_site_confirm_title,
					UserInfoManager.getInstance().getUserInfo(getActivity())
							.getUserName(), spaceTitle));
			((TextView) mView.findViewById(R.id.fragment_reserve_confirm_cancel)).setText("取消本次登記");
		} else {
			addPeopleTV.setText(getString(R.string.fragment_reserve_confirm_title,
					UserInfoManager.getInstance().getUserInfo(getActivity())
							.getUserName(), spaceTitle));
		}
		mView.findViewById(R.id.fragment_reserve_confirm_fl_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Ends usage only for an on-site booking already returned by the server.
						// The response is ignored, and the page is popped at once without waiting
						// for it.
						if (MainActivity.reserveType.equals("on-site")
								 && mBookingResult != null) {
							NLPIApi.getInstance().useTerminate(
									getActivity(),
									mBookingResult.getBid(),
									MainActivity.authToken,
									new NetworkManager.NetworkManagerListener<BookingResult>() {
										@Override
										public void onSucceed(BookingResult response) {

										}

										@Override
										public void onFail(String errorMsg, boolean isShowMessage) {

										}
									});
						}
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
		mView.findViewById(R.id.fragment_reserve_confirm_fl_home)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Home posts event 19 and leaves navigation to whatever subscriber handles
						// it.
						EventBus.getDefault().post(new OmniEvent(19, ""));
					}
				});

		// A type of "RAN" swaps the seat heading text; any other type keeps the layout default.
		if(type.equals("RAN")){
			((TextView) mView.findViewById(R.id.fragment_reserve_confirm_seat_title)).setText(R.string.reserve_seat_ran);
		}

		mView.findViewById(R.id.fragment_reserve_confirm_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						BookingData bookingData = new BookingData();
						// Splits timePeriod on single spaces. For "yyyy-MM-dd 09:00 - 11:00" the
						// tokens are the date, "09:00", "-" and "11:00". The end becomes
						// "yyyy/MM/dd 11:00:00". Fewer than four tokens throws here.
						String endDateTime = timePeriod.split(" ")[0].replace("-",
								"/")
								+ " "
								+ timePeriod.split(" ")[3] + ":00";
						bookingData.setBookingEndDate(endDateTime);
						// Same split as above, using token 1, giving "yyyy/MM/dd 09:00:00" for
						// that example.
						String startDateTime = timePeriod.split(" ")[0]
								.replace("-", "/")
								+ " "
								+ timePeriod.split(" ")[1] + ":00";
						bookingData.setBookingStartDate(startDateTime);

						// On-site registrations start one minute ago and have no end date
						if (MainActivity.reserveType.equals("on-site")) {
							bookingData.setBookingEndDate("");
							// Overrides the start built from timePeriod. If the clock reads
							// 10:30:15, the posted start is the current date with 10:29:15 in
							// dateFormat's layout.
							Calendar cal = Calendar.getInstance();
							cal.add(Calendar.MINUTE, -1);
							Date startDate = cal.getTime();
							String madePostStartDate = dateFormat.format(startDate);
							bookingData.setBookingStartDate(madePostStartDate);
						}

						// Host is the app-wide uuid and the main resource is the rid argument.
						// Participants are added only in the partner branch below.
						bookingData.setHostId(MainActivity.uuid);
						bookingData.setMainResourceId(rid);

						// Without partners the booking is sent at once. Otherwise each partner
						// must first be resolved to a uuid.
						if (partner.length() == 0) {
							Log.e("NLPI_LOG", "bookingData" + bookingData.getBookingStartDate());
							NLPIApi.getInstance().bookings(requireActivity(),
									MainActivity.authToken, bookingData,
									new NetworkManager.NetworkManagerListener<BookingResult>() {
										@Override
										public void onSucceed(BookingResult response) {
											if (MainActivity.reserveType.equals("on-site")){
												mBookingResult = response;
												// Replaces the requested range with the server's. A
												// start of "yyyy/MM/dd 10:29:15" becomes "yyyy-MM-dd
												// 10:29" via substring 0 to 16, and an end's
												// substring 11 to 16 gives just "HH:mm". Both
												// strings must be at least 16 characters.
												timePeriodTV.setText(response.getBookingStartDate().substring(0, 16).replace("/", "-")
													+ " - " +response.getBookingEndDate().substring(11,16));
											}
											// Category list is requested with "ONS" for on-site or
											// "BOK" otherwise. Its result is used only to find the
											// code for logging; this runs alongside the on-site
											// steps below, not before them.
											NLPIApi.getInstance().resourceCategory(
													getActivity(),
													MainActivity.authToken,
													false,
													MainActivity.reserveType.equals("on-site")? "ONS":"BOK",
													new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
														@Override
														public void onSucceed(ResourceCategory[] categories) {
															// Linear search for the category whose id equals the
															// booking's main category id. Only the first match
															// is logged, and nothing is logged when none match.
															for(ResourceCategory rc: categories ){
																if(rc.getCateId().equals(
																		response.getMainResourceCateId())){
																	NLPIApi.getInstance().setLogIspace(
																			getActivity(),
																			response,
																			rc.getCode(),
																			new NetworkManager.NetworkManagerListener<CommonResponse>() {
																				@Override
																				public void onSucceed(CommonResponse response) {
																				}

																				@Override
																				public void onFail(String errorMsg, boolean isShowMessage) {
																				}
																			});
																	break;
																}
															}
														}
														@Override
														public void onFail(String errorMsg, boolean isShowMessage) {

														}
													});

											// From here on-site and advance bookings diverge.
											// Advance bookings show a success dialog; on-site
											// bookings may start usage immediately.
											if (MainActivity.reserveType.equals("on-site")){
												onSiteReserveSuccess = true;
												// Titles containing any of these keywords get no
												// usage start and no dialog after registration, so
												// the page stays until the user acts.
												if(!spaceTitle.contains("B1")
														&& !spaceTitle.contains("兒童室電腦")
														&& !spaceTitle.contains("語言學習區")
														&& !spaceTitle.contains("資訊檢索區")
														){
													// Status "J" skips usage start and shows the
													// registered-and-checked dialog instead; dismissing
													// it posts event 62.
													if (!response.getStatus().equals("J")){
														// Re-reads the user's booking records and checks
														// only the first entry's status before starting
														// usage. An empty array would fail at index 0.
														NLPIApi.getInstance().getBookingRecord(
																requireActivity(),
																MainActivity.authToken,
																new NetworkManager.NetworkManagerListener<BookingResult[]>() {
																	@Override
																	public void onSucceed(BookingResult[] records) {
																		if (!records[0].getStatus().equals("J")) {
																			// Starts usage of the new booking id. Its response,
																			// not the original booking, is what gets logged
																			// below.
																			NLPIApi.getInstance().useStart(
																					getActivity(),
																					response.getBid(),
																					MainActivity.authToken,
																					new NetworkManager.NetworkManagerListener<BookingResult>() {
																						@Override
																						public void onSucceed(BookingResult response1) {
																							// Dispenser check uses the shared dispenserRid. On
																							// success the id is cleared so it is not reused, and
																							// event 62 is posted; on failure no event is posted
																							// from here.
																							NLPIApi.getInstance().checkDispenser(
																									getActivity(),
																									MainActivity.dispenserRid,
																									MainActivity.authToken,
																									new NetworkManager.NetworkManagerListener<DispenserResult>() {
																										@Override
																										public void onSucceed(DispenserResult response) {
																											MainActivity.dispenserRid = "";
																											EventBus.getDefault().post(new OmniEvent(62, ""));
																										}

																										@Override
																										public void onFail(String errorMsg, boolean isShowMessage) {

																										}
																									});
																							// Second category lookup, this time logging the
																							// usage-start response (response1) rather than the
																							// booking response.
																							NLPIApi.getInstance().resourceCategory(
																									getActivity(),
																									MainActivity.authToken,
																									false,
																									MainActivity.reserveType.equals("on-site")? "ONS":"BOK",
																									new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
																										@Override
																										public void onSucceed(ResourceCategory[] response) {
																											for(ResourceCategory rc: response ){
																												if(rc.getCateId().equals(response1.getMainResourceCateId())){
																													NLPIApi.getInstance().setLogIspace(
																															getActivity(),
																															response1,
																															rc.getCode(),
																															new NetworkManager.NetworkManagerListener<CommonResponse>() {
																																@Override
																																public void onSucceed(CommonResponse response) {
																																}

																																@Override
																																public void onFail(String errorMsg, boolean isShowMessage) {
																																}
																															});
																													break;
																												}
																											}}

																										@Override
																										public void onFail(String errorMsg, boolean isShowMessage) {

																										}
																									});

																						}

																						@Override
																						public void onFail(String errorMsg, boolean isShowMessage) {

																						}
																					});
																		}
																	}

																	@Override
																	public void onFail(String errorMsg, boolean isShowMessage) {
																		Log.e("NLPI_LOG", "onFail" + errorMsg);
																	}
																});

													}else {
														// Message resource differs from the advance-booking
														// dialog, but both post event 62 on dismiss.
														DialogTools.getInstance().showErrorMessage(getActivity(),
																R.string.dialog_title_text_note,
																R.string.fragment_reserve_confirm_and_check_success_on_site,
																new DialogInterface.OnDismissListener() {
																	@Override
																	public void onDismiss(DialogInterface dialog) {
																		EventBus.getDefault().post(new OmniEvent(62, ""));
																	}
																});
													}
												}
											}else {
												// Advance bookings always end with this dialog, and
												// dismissing it posts event 62.
												DialogTools.getInstance().showErrorMessage(getActivity(),
														R.string.dialog_title_text_note,
														R.string.fragment_reserve_confirm_success,
														new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(DialogInterface dialog) {
																EventBus.getDefault().post(new OmniEvent(62, ""));
															}
														});
											}
										}

										@Override
										public void onFail(
												String errorMsg,
												boolean isShowMessage) {
											// errorMsg is treated as an error code and looked up
											// in MainActivity.allErrorListData. The first matching
											// entry wins.
											Log.e("NLPI_LOG", "errorMsg" + errorMsg);
											if (getActivity() == null) {
												return;
											}
											// Stays empty when no entry matches, so the dialog
											// then shows an empty message.
											String showError = "";
											for (ErrorListData errorListData : MainActivity.allErrorListData) {
												if (errorListData.getEc_code().equals(errorMsg)) {
													// Any language tag containing "en" gets the English
													// text; every other locale gets the zh text.
													if (LocaleManager.getLanguage(getActivity()).contains("en")) {
														showError = errorListData.getEc_text_en();
													} else {
														showError = errorListData.getEc_text_zh();
													}
													break;
												}
											}
											DialogTools.getInstance().showErrorMessage(
													getActivity(),
													R.string.dialog_title_text_note,
													showError);
											// popBackStack only enqueues a pop, so the entry count
											// stays fixed while the loop runs. With four entries
											// it enqueues three pops, leaving the first entry on
											// screen.
											for (int i = 0; i < getActivity()
													.getSupportFragmentManager()
													.getBackStackEntryCount() - 1; i++) {
												getActivity()
														.getSupportFragmentManager()
														.popBackStack();
											}
										}
									});
						} else {
							// One account identifier per line. The trimmed field value is not
							// used, so a trailing newline or blank line yields an empty lookup
							// key.
							partnerArrayRaw = partner.split("\n");
							// Replaced on every click so uuids from an earlier attempt are not
							// counted again.
							final ArrayList<String> clickPartnerList = new ArrayList<>();
							partnerArrayList = clickPartnerList;
							// The loop variable shadows the partner field. Each lookup runs
							// independently, and responses may arrive in any order.
							for (String partner : partnerArrayRaw) {
								Log.e("LOG", "partnerArrayRaw " + partner);
								NLPIApi.getInstance().getBookingUserInfo(
										requireActivity(),
										partner,
										MainActivity.authToken,
										new NetworkManager.NetworkManagerListener<BookingUserInfo[]>() {
											@Override
											public void onSucceed(
													BookingUserInfo[] response) {
												// Only the first matching user's uuid is kept per
												// line. The participant order follows response
												// arrival, not input order.
												if (response.length != 0) {
													clickPartnerList
															.add(response[0]
																	.getUuid());
												} else {
													// A line with no matching user shows this prompt.
													// The list can then never reach the raw line count,
													// so no booking is sent for this click.
													DialogTools
															.getInstance()
															.showErrorMessage(
																	getActivity(),
																	R.string.dialog_title_text_note,
																	"請填寫其他帳號。");
												}
												// Fires once, when the last outstanding lookup
												// succeeds. With three lines the booking goes out
												// only after three uuids have been added.
												if (clickPartnerList == partnerArrayList
														&& clickPartnerList.size() == partnerArrayRaw.length) {
													partnerArray = partnerArrayList
															.toArray(new String[partnerArrayList.size()]);
													bookingData
															.setBookingParticipantIdList(partnerArray);

													// Same booking call as the solo path, but it uses
													// the cast attached context and carries the
													// participant list.
													NLPIApi.getInstance().bookings(
															(Activity) mContext,
															MainActivity.authToken,
															bookingData,
															new NetworkManager.NetworkManagerListener<BookingResult>() {
																@Override
																public void onSucceed(
																		BookingResult response) {
																	// Same display update as the solo path. On-site mode
																	// shows the server's start and end times.
																	if (MainActivity.reserveType.equals("on-site")){
																		mBookingResult = response;
																		timePeriodTV.setText(response.getBookingStartDate().substring(0, 16).replace("/", "-")
																				+ " - " +response.getBookingEndDate().substring(11,16));
																	}
																	// Same category lookup and logging as the solo path,
																	// using the booking response.
																	NLPIApi.getInstance().resourceCategory(
																			getActivity(),
																			MainActivity.authToken,
																			false,
																			MainActivity.reserveType.equals("on-site")? "ONS":"BOK",
																			new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
																				@Override
																				public void onSucceed(ResourceCategory[] categories) {
																					for(ResourceCategory rc: categories ){
																						if(rc.getCateId().equals(
																								response.getMainResourceCateId())){
																							NLPIApi.getInstance().setLogIspace(
																									getActivity(),
																									response,
																									rc.getCode(),
																									new NetworkManager.NetworkManagerListener<CommonResponse>() {
																										@Override
																										public void onSucceed(CommonResponse response) {
																										}

																										@Override
																										public void onFail(String errorMsg, boolean isShowMessage) {
																										}
																									});
																							break;
																						}
																					}
																				}
																				@Override
																				public void onFail(String errorMsg, boolean isShowMessage) {

																				}
																			});
																	// On-site handling as in the solo path, except that
																	// usage starts directly, without re-reading booking
																	// records first.
																	if (MainActivity.reserveType.equals("on-site")){
																		Log.e("NLPI_LOG", "spaceTitle" + spaceTitle);
																		onSiteReserveSuccess = true;
																		if(!spaceTitle.contains("B1")
																				&& !spaceTitle.contains("兒童室電腦")
																				&& !spaceTitle.contains("語言學習區")
																				&& !spaceTitle.contains("資訊檢索區")
																				){
																			if (!response.getStatus().equals("J")){
																				// Starts usage, then checks the dispenser and logs
																				// the usage-start response, matching the solo path's
																				// inner steps.
																				NLPIApi.getInstance().useStart(
																						getActivity(),
																						response.getBid(),
																						MainActivity.authToken,
																						new NetworkManager.NetworkManagerListener<BookingResult>() {
																							@Override
																							public void onSucceed(BookingResult response1) {
																								NLPIApi.getInstance().checkDispenser(
																										getActivity(),
																										MainActivity.dispenserRid,
																										MainActivity.authToken,
																										new NetworkManager.NetworkManagerListener<DispenserResult>() {
																											@Override
																											public void onSucceed(DispenserResult response) {
																												MainActivity.dispenserRid = "";
																												EventBus.getDefault().post(new OmniEvent(62, ""));
																											}

																											@Override
																											public void onFail(String errorMsg, boolean isShowMessage) {

																											}
																										});
																								NLPIApi.getInstance().resourceCategory(
																										getActivity(),
																										MainActivity.authToken,
																										false,
																										MainActivity.reserveType.equals("on-site")? "ONS":"BOK",
																										new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
																											@Override
																											public void onSucceed(ResourceCategory[] response) {
																												for(ResourceCategory rc: response ){
																													if(rc.getCateId().equals(response1.getMainResourceCateId())){
																														NLPIApi.getInstance().setLogIspace(
																																getActivity(),
																																response1,
																																rc.getCode(),
																																new NetworkManager.NetworkManagerListener<CommonResponse>() {
																																	@Override
																																	public void onSucceed(CommonResponse response) {
																																	}

																																	@Override
																																	public void onFail(String errorMsg, boolean isShowMessage) {
																																	}
																																});
																														break;
																													}
																												}}

																											@Override
																											public void onFail(String errorMsg, boolean isShowMessage) {

																											}
																										});

																							}

																							@Override
																							public void onFail(String errorMsg, boolean isShowMessage) {

																							}
																						});

																			}else {
																				// Status "J" again shows the registered-and-checked
																				// dialog and posts event 62 on dismiss.
																				DialogTools.getInstance().showErrorMessage(getActivity(),
																						R.string.dialog_title_text_note,
																						R.string.fragment_reserve_confirm_and_check_success_on_site,
																						new DialogInterface.OnDismissListener() {
																							@Override
																							public void onDismiss(DialogInterface dialog) {
																								EventBus.getDefault().post(new OmniEvent(62, ""));
																							}
																						});
																			}
																		}
																	} else {
																		// Advance booking with partners ends with the same
																		// success dialog and event as the solo path.
																		DialogTools
																				.getInstance()
																				.showErrorMessage(
																						getActivity(),
																						R.string.dialog_title_text_note,
																						R.string.fragment_reserve_confirm_success,
																						new DialogInterface.OnDismissListener() {
																							@Override
																							public void onDismiss(
																									DialogInterface dialog) {
																								EventBus.getDefault()
																										.post(new OmniEvent(
																												62,
																												""));
																							}
																						});
																	}
																}

																@Override
																public void onFail(
																		String errorMsg,
																		boolean isShowMessage) {
																	// Same error-code lookup and back-stack unwinding as
																	// the solo failure handler.
																	Log.e("NLPI_LOG", "errorMsg" + errorMsg);
																	if (getActivity() == null) {
																		return;
																	}
																	String showError = "";
																	for (ErrorListData errorListData : MainActivity.allErrorListData) {
																		if (errorListData
																				.getEc_code()
																				.equals(errorMsg)) {
																			if (LocaleManager
																					.getLanguage(
																							getActivity())
																					.contains(
																							"en")) {
																				showError = errorListData
																						.getEc_text_en();
																			} else {
																				showError = errorListData
																						.getEc_text_zh();
																			}
																			break;
																		}
																	}
																	DialogTools
																			.getInstance()
																			.showErrorMessage(
																					getActivity(),
																					R.string.dialog_title_text_note,
																					showError);
																	// Leaves only the first back-stack entry, as in the
																	// solo path.
																	for (int i = 0; i < getActivity()
																			.getSupportFragmentManager()
																			.getBackStackEntryCount() - 1; i++) {
																		getActivity()
																				.getSupportFragmentManager()
																				.popBackStack();
																	}
																}
															});
												}
											}

											// A failed partner lookup shows its error. Its uuid is never
											// added, so the booking for this click is never sent.
											@Override
											public void onFail(
													String errorMsg,
													boolean isShowMessage) {
												if (getActivity() != null) {
													DialogTools
															.getInstance()
															.showErrorMessage(
																	getActivity(),
																	R.string.dialog_title_text_note,
																	errorMsg);
												}
											}
										});

							}
						}
					}
				});

		// The title label is looked up here rather than with the other views, because only on-site
		// mode changes it.
		actionBarTitle = mView.findViewById(R.id.fragment_reserve_confirm_tv_action_bar_title);
		if(MainActivity.reserveType.equals("on-site")) {
			actionBarTitle.setText(getString(R.string.fragment_register_title));
			onSiteReserveSuccess = false;
			// Submits the on-site registration as soon as the page is built, without a tap. The
			// confirm listener must already be set, which is why this follows its registration.
			mView.findViewById(R.id.fragment_reserve_confirm_confirm).callOnClick();
		}

		mView.findViewById(R.id.fragment_reserve_confirm_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Mirrors the back handler: usage is terminated only for an on-site
						// booking already returned, and the response is ignored.
						if (MainActivity.reserveType.equals("on-site")
								 && mBookingResult != null) {
							NLPIApi.getInstance().useTerminate(
									getActivity(),
									mBookingResult.getBid(),
									MainActivity.authToken,
									new NetworkManager.NetworkManagerListener<BookingResult>() {
										@Override
										public void onSucceed(BookingResult response) {

										}

										@Override
										public void onFail(String errorMsg, boolean isShowMessage) {

										}
									});
						}
						// Cancel unwinds to the first back-stack entry, while back pops only one
						// entry.
						for (int i = 0; i < getActivity()
								.getSupportFragmentManager()
								.getBackStackEntryCount() - 1; i++) {
							getActivity()
									.getSupportFragmentManager()
									.popBackStack();
						}
					}
				});

		// Hides the partner row for solo bookings. The confirm handler uses the same empty check
		// to choose its path.
		if (partner.length() == 0) {
			mView.findViewById(R.id.fragment_reserve_confirm_partner_ll)
					.setVisibility(View.GONE);
		}

		timePeriodTV = mView.findViewById(R.id.fragment_reserve_confirm_time_tv);
		// Shows the raw argument first; on-site success later overwrites it with the server's
		// times.
		timePeriodTV.setText(timePeriod);

		seatNumberTV = mView.findViewById(R.id.fragment_reserve_confirm_seat_tv);
		seatNumberTV.setText(seatNumber);

		partnerTV = mView.findViewById(R.id.fragment_reserve_confirm_partner_tv);
		// Partners are shown exactly as entered, one per line.
		partnerTV.setText(partner);

		return mView;
	}

	/**
	 * Adds the given fragment into the main container under the tag, through
	 * AnimationFragmentManager.
	 */
	private void openFragmentPage(Fragment openFragment, String fragmentTag) {
		AnimationFragmentManager.getInstance().addFragmentPage(getActivity(),
				R.id.activity_main_fl, openFragment, fragmentTag);
	}
}
