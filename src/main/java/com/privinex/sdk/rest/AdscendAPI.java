/*
 * Wraps a set of HTTPS JSON endpoints for an offer wall, surveys, user profiles, transaction
 * history and support requests. Each request method starts a new background thread, builds an
 * https URL from AD_BASE_URL plus path segments and query parameters, runs a blocking
 * HttpsURLConnection call, and parses the body with Gson. It then posts one success or failure
 * callback to a Handler on the main looper, so listeners always run on the UI thread. Static
 * fields hold shared state: the lazily created singleton, the cached Profile, and productIdMr,
 * which getSurveys and createUserProfile read directly, so it must be set before they are called.
 * The plain methods return typed model lists, while the *Json variants hand over raw Gson arrays.
 */
package com.privinex.sdk.rest;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Profile;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.request.ADSupportRequest;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.rest.video.ADRequestListenerOffer;
import com.privinex.sdk.rest.video.ADWrapperListener;
import com.privinex.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * setUserAgent is not declared here and is called unqualified, so it comes from AdscendBaseAPI;
 * every method that sends a user agent calls it before the request is sent.
 */
public class AdscendAPI extends AdscendBaseAPI {
	
	/**
	 * Built once per instance from the runtime class name; every Log call in this class uses it as
	 * its tag.
	 */
	private String TAG = Util.tag(getClass().getSimpleName());
	/**
	 * Process-wide instance, created on the first getAdscendAPI call and kept for the life of the
	 * class.
	 */
	private static AdscendAPI adscendapi;
	/**
	 * Only the host is stored here. Every request adds the https scheme and its own path. The
	 * system property "privinex.host" (host or host:port) replaces the default.
	 */
	private static String AD_BASE_URL = System.getProperty("privinex.host", "privinex.com");
	public static String subId1;
	public static String profileId;
	public static String pubId;
	public static String adwallId;
	public static final String MR_PRODUCT_ID = "10";
	public static final String WALL_PRODUCT_ID = "4";
	/**
	 * Read as the product path segment by getSurveys and createUserProfile, after user-profile and
	 * before the profile id, so it must hold a value before either is called.
	 */
	public static String productIdMr;
	/**
	 * Backing store for sharedProfile; createUserProfile serialises whatever this holds at the
	 * time of the request.
	 */
	private static Profile profile;
	public static boolean isUnity;

	/**
	 * Creates an empty Profile on first use and returns that same object on every later call until
	 * setProfileNull clears it.
	 */
	public static Profile sharedProfile() {
		if (profile == null) {
			profile = new Profile();
		}

		return profile;
	}

	/**
	 * After this, the next sharedProfile call starts again from a new empty Profile, dropping any
	 * fields set on the old one.
	 */
	public static void setProfileNull() {
		profile = null;
	}

	/**
	 * Returns the cached instance, constructing it only when none exists yet.
	 */
	public static AdscendAPI getAdscendAPI() {
		if (adscendapi == null) {
			adscendapi = new AdscendAPI();
		}

		return adscendapi;
	}

	/**
	 * Simulates a request without any network: the background thread sleeps sleepTime
	 * milliseconds, then posts onSuccess(0, new Object()) or onFailure(0, "") depending on
	 * success. If the sleep throws, the stack trace is printed and no callback is posted at all.
	 */
	public void mockAPICall(final long sleepTime, final boolean success, final ADRequestListener listener) {
		// Created on the calling thread but bound to the main looper, so posted callbacks land on
		// the UI thread whichever thread called this method.
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					if (success) {
						// Success
						Thread.sleep(sleepTime);
						Log.d(TAG, "mockAPICall Success");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(0, new Object());
								}
							}
						});
					} else {
						Thread.sleep(sleepTime);
						Log.d(TAG, "mockAPICall Failure");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(0, "");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches one page of up to 30 offers starting at offset, adding dictParams as extra query
	 * parameters. Offers whose isVideoAssociatedOffer is true are dropped, but the count passed
	 * back is the raw array size before filtering. For example, 30 offers received with 4 video
	 * ones yield a 26-item list and offsetSize 30, so the caller can advance its offset by 30
	 * without skipping or repeating offers.
	 */
	public void getOffers(final Context context, final String pubId, final String adwallId, final String subid1, final String offset, final Hashtable<String, String> dictParams, final ADRequestListenerOffer listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
						.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("api")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("profile")
							.appendPath(adwallId)
							.appendPath("offers.json")
								.appendQueryParameter("subid1", subid1)
								.appendQueryParameter("sort_order", "desc")
								.appendQueryParameter("limit", "30")
								.appendQueryParameter("offset", offset)
								.appendQueryParameter("internal", "1");

					// dictParams must be non-null or the loop throws into the catch block. Its
					// entries go after the fixed parameters, and Hashtable iteration order is
					// unspecified. appendQueryParameter adds rather than replaces, so a key such
					// as limit appears twice in the URL.
					for (Object key : dictParams.keySet()) {
						builder.appendQueryParameter((String)key, dictParams.get((String)key));
					}

					// Uri.Builder percent-encodes each path segment and query value, so ids
					// containing slashes or spaces stay inside their own segment; the authority is
					// inserted as already encoded.
					String URI = builder.build().toString();
					Log.d(TAG, "getOffers " + URI);
					URL url = new URL(URI);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					// Must run before getResponseCode, which connects and sends the GET; request
					// headers cannot be changed once the connection is open.
					setUserAgent(context, conn);

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "getOffers response code: " + responseCode);

					// 204 is reported as success with an empty list and an offset size of 0, so a
					// caller paging by offsetSize stops advancing.
					if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new ArrayList<Offer>(), 0);
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_OK) {
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);
						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						Gson gson = new Gson();
						JsonElement element = parser.parse(response);
						JsonObject obj = element.getAsJsonObject();
						// If the body is not an object or has no offers array, the resulting
						// NullPointerException or IllegalStateException is caught below and
						// reported as onFailure(0, "").
						JsonArray array = obj.get("offers").getAsJsonArray();
						// Captured before the video filter so it reflects how many offers the
						// server consumed from this page.
						final int offsetSize = array.size();
						
						Log.d(TAG, array.size() + " Offers Received with Status Code: " + responseCode);

						final List<Offer> arrayList = new ArrayList<>();
						for (JsonElement e : array) {
							Offer offer = gson.fromJson(e, Offer.class);

							if (!offer.isVideoAssociatedOffer()) {
								arrayList.add(offer);
							}
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, arrayList, offsetSize);
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					// Covers URL building, I/O and JSON errors alike; all of them reach the
					// listener with code 0 and an empty message, so callers cannot tell them
					// apart.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Loads categories from adwall/categories.json. Despite its name, categoryUrl is sent as the
	 * value of the visibility query parameter, not used as a URL. No user agent is set on this
	 * request.
	 */
	public void fetchCategories(final String categoryUrl, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("categories.json")
							.appendQueryParameter("visibility", categoryUrl);

					String URL = builder.build().toString();
					Log.d(TAG, "fetchCategories " + URL);
					URL url = new URL(URL);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "fetchCategories response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_OK) {
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);
						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						JsonElement e = parser.parse(response);
						// The response must be a top-level JSON array; an object here throws
						// IllegalStateException, which becomes onFailure(0, "").
						JsonArray array = e.getAsJsonArray();
						Gson gson = new Gson();

						final List<Category> arrayList = new ArrayList<>();
						for (JsonElement element : array) {
							Category category = gson.fromJson(element, Category.class);
							arrayList.add(category);
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, arrayList);
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Reads the publisher profile details and reduces them to an ADProfileResponse holding only
	 * the currency name, its visibility flag, and whether profile surveys are enabled.
	 */
	public void fetchProfile(final String pubId, final String adwallId, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("api")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("profile")
							.appendPath(adwallId)
							.appendPath("details.json");

					String URI = builder.build().toString();
					Log.d(TAG, "fetchProfile " + URI);
					URL url = new URL(URI);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "fetchProfile response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_OK) {
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);
						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						JsonElement e = parser.parse(response);
						JsonObject box = e.getAsJsonObject();
						final ADProfileResponse profileResponse = new ADProfileResponse();

						// Walks profile.settings.currency; if any of these keys is absent, get
						// returns null and the NullPointerException is reported through the catch
						// block as code 0.
						JsonElement currencyElement = box.get("profile").getAsJsonObject().get("settings").getAsJsonObject().get("currency");
						JsonElement profileSurveyElement = box.get("profile").getAsJsonObject().get("settings");

						profileResponse.currencyName = currencyElement.getAsJsonObject().get("name").getAsString();
						profileResponse.showCurrency = currencyElement.getAsJsonObject().get("visible").getAsBoolean();

						// An explicit JSON null or the number 0 gives false, and any other number,
						// such as 2, gives true. An absent key makes get return null and fails the
						// whole call, and a non-numeric value throws NumberFormatException, which
						// also ends in onFailure(0, "").
						if (profileSurveyElement.getAsJsonObject().get("profile_surveys").isJsonNull() || profileSurveyElement.getAsJsonObject().get("profile_surveys").getAsInt() == 0) {
							profileResponse.isProfileSurveys = false;
						} else {
							profileResponse.isProfileSurveys = true;
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, profileResponse);
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches the transaction list for one user, whose subid1 is a path segment rather than a
	 * query parameter; 204 means no transactions and is reported as an empty list.
	 */
	public void getHistory(final String pubId, final String adwallId, final String subid1, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("api")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("profile")
							.appendPath(adwallId)
							.appendPath("user")
							.appendPath(subid1)
							.appendPath("transactions.json");

					String URI = builder.build().toString();
					Log.d(TAG, "getHistory " + URI);
					URL url = new URL(URI);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "getHistory response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
						Log.d(TAG, "No transactions in history");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new ArrayList<Transaction>());
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_OK){
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);
						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						JsonElement e = parser.parse(response);
						JsonObject box = e.getAsJsonObject();
						// The body must be an object with a transactions array, and each element
						// is mapped to Transaction by field name through Gson.
						JsonArray array = box.get("transactions").getAsJsonArray();
						Gson gson = new Gson();

						final List<Transaction> arrayList = new ArrayList<>();
						for (JsonElement element : array) {
							Transaction transaction = gson.fromJson(element, Transaction.class);
							arrayList.add(transaction);
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, arrayList);
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sends the support request as a POST whose fields all travel as query parameters, with no
	 * request body. offer_name and completed_at are added only when non-null. Only a 201 Created
	 * counts as success, so a 200 is reported as failure with code 200.
	 */
	public void createSupportTicket(final ADSupportRequest helpBundle, final String pubId, final String adwallId, final String subid1, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("api")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("profile")
							.appendPath(adwallId)
							.appendPath("user")
							.appendPath(subid1)
							.appendPath("tickets.json")
								.appendQueryParameter("name", helpBundle.name)
								.appendQueryParameter("email", helpBundle.email)
								.appendQueryParameter("message", helpBundle.message)
								.appendQueryParameter("subject_id", helpBundle.subjectId);

					// Optional fields are skipped when null; the required fields above are always
					// appended, even when their value is null.
					if (helpBundle.offerName != null) {
						builder.appendQueryParameter("offer_name", helpBundle.offerName);
					}

					if (helpBundle.completedAt != null) {
						builder.appendQueryParameter("completed_at", helpBundle.completedAt);;
					}

					String URI = builder.build().toString();
					URL url = new URL(URI);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "makePOST " + responseCode);
					// The body is read only below 400 because getInputStream throws for error
					// statuses; its content is discarded.
					if (responseCode < HttpsURLConnection.HTTP_BAD_REQUEST) {
						InputStream responseStream = conn.getInputStream();
						Util.readStream(responseStream);
					}

					// This second getResponseCode returns the status already fetched above, so it
					// matches responseCode.
					if (conn.getResponseCode() == HttpsURLConnection.HTTP_CREATED) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess(responseCode, new Object());
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onFailure(responseCode, "Failure in Connecting to Server");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Lists surveys for one user under the v1 user-profile route, with productIdMr as the product
	 * segment and dictParams as extra query parameters. Both 204 and 404 are reported as success
	 * with an empty list, so a user with no surveys and an unknown user look the same to the
	 * listener.
	 */
	public void getSurveys(final Context context, final String pubId, final String profileId, final String subid1, final Hashtable<String, String> dictParams, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {

					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
						.encodedAuthority(AD_BASE_URL)
							.appendPath("v1")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("user-profile")
							.appendPath(productIdMr)
							.appendPath(profileId)
							.appendPath(subid1)
							.appendPath("surveys.json");

					// Same rules as in getOffers: dictParams must be non-null, and duplicate
					// parameter names are appended rather than replaced.
					for (Object key : dictParams.keySet()) {
						builder.appendQueryParameter((String)key, dictParams.get((String)key));
					}

					String URI = builder.build().toString();
					Log.d(TAG, "getSurveys " + URI);
					URL url = new URL(URI);
					final HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

					// Raises the java.util.logging level of a logger named after the connection's
					// class to ALL; it does not change the request itself.
					Logger.getLogger(conn.getClass().toString()).setLevel(Level.ALL);
					setUserAgent(context, conn);

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "getSurveys response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_OK) {
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);

						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						Gson gson = new Gson();
						JsonElement element = parser.parse(response);
						JsonObject object = element.getAsJsonObject();
						// getAsJsonArray returns null when surveys is missing, and the size call
						// on the next line then throws, which is reported as onFailure(0, "").
						JsonArray array = object.getAsJsonArray("surveys");

						Log.d(TAG, array.size() + " Surveys Received with Status Code: " + responseCode);

						final List<Survey> arrayList = new ArrayList<>();
						for (JsonElement e : array) {
							Survey survey = gson.fromJson(e, Survey.class);
							arrayList.add(survey);
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, arrayList);
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new ArrayList<Survey>());
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new ArrayList<Survey>());
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Creates the server-side user profile by POSTing the JSON from
	 * sharedProfile().getProfileJSON(context) to the user-profile route ending in subid1 followed
	 * by .json. It maps 201 to success, 409 to "Profile or email already exists", 400 to
	 * "invalid_email" and any other status to "Profile creation failed". The status callbacks call
	 * the listener directly, without a null check.
	 */
	public void createUserProfile(final Context context, final String pubId, final String profileId, final String subid1, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
						.encodedAuthority(AD_BASE_URL)
							.appendPath("v1")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("user-profile")
							.appendPath(productIdMr)
							.appendPath(profileId)
							.appendPath(subid1 + ".json");

					String URI = builder.build().toString();

					Log.d(TAG, "createUserProfile " + URI);
					URL url = new URL(URI);
					final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

					setUserAgent(context, urlConnection);

					// The output mode, method and headers must all be set before connect; once the
					// connection is open they cannot be changed.
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type", "application/json");
					urlConnection.setUseCaches(false);
					urlConnection.connect();

					// The profile is serialised only after the connection is opened; if
					// getProfileJSON throws, the catch block reports code 0 and nothing is sent.
					final JSONObject obj = sharedProfile().getProfileJSON(context);

					DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
					// Writes the UTF-8 bytes of the JSON text; DataOutputStream.write(byte[])
					// sends them unchanged, and closing the stream ends the request body.
					outputStream.write(obj.toString().getBytes("UTF-8"));
					outputStream.flush();
					outputStream.close();

					// Reads the status only after the body has been fully written and closed; the
					// later getResponseCode calls return this same cached value.
					final int responseCode = urlConnection.getResponseCode();

					Log.d(TAG, "createUserProfile " + responseCode + " " + urlConnection.getResponseMessage());

					if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_CREATED) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "Profile successfully created");
								listener.onSuccess(responseCode, new Object());
							}
						});

					} else if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_CONFLICT) {
						Log.d(TAG, "Profile or email already exists");
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onFailure(responseCode, "Profile or email already exists");
							}
						});
					} else if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_BAD_REQUEST) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onFailure(responseCode, "invalid_email");
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "Profile creation failed");
								listener.onFailure(responseCode, "Profile creation failed");
							}
						});
					}

				} catch (Exception e1) {
					e1.printStackTrace();

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}

		}).start();
	}

	/**
	 * Requests the same per-user transactions.json as getHistory but adds notification=1 and sends
	 * the user agent. The result is delivered the same way: a typed Transaction list, empty for
	 * 204.
	 */
	public void getCompletedTransactions(final Context context, final String pubId, final String adwallId, final String subid1, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("api")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("profile")
							.appendPath(adwallId)
							.appendPath("user")
							.appendPath(subid1)
							.appendPath("transactions.json")
							.appendQueryParameter("notification", "1");

					String URI = builder.build().toString();
					Log.d(TAG, "getCompletedOffers " + URI);
					URL url = new URL(URI);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					setUserAgent(context, conn);

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "getCompletedOffers response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new ArrayList<Transaction>());
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_OK) {
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);
						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						Gson gson = new Gson();
						JsonElement element = parser.parse(response);
						JsonObject obj = element.getAsJsonObject();
						// A body without a transactions array fails in the catch block; an empty
						// array gives an empty list with success.
						JsonArray array = obj.get("transactions").getAsJsonArray();

						Log.d(TAG, array.size() + " Offers Received with Status Code: " + responseCode);

						final List<Transaction> arrayList = new ArrayList<>();
						for (JsonElement e : array) {
							Transaction transaction = gson.fromJson(e, Transaction.class);
							arrayList.add(transaction);
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, arrayList);
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sends the same 30-per-page offers request as getOffers but without extra parameters and
	 * without filtering or mapping. It passes back the raw offers JsonArray, including
	 * video-associated offers, with the flag true for 200 and an empty array with false for 204.
	 */
	public void getOffersJson(final Context context, final String pubId, final String adwallId, final String subid1, final String offset, final ADWrapperListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("api")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("profile")
							.appendPath(adwallId)
							.appendPath("offers.json")
							.appendQueryParameter("subid1", subid1)
							.appendQueryParameter("sort_order", "desc")
							.appendQueryParameter("limit", "30")
							.appendQueryParameter("offset", offset)
							.appendQueryParameter("internal", "1");

					String URI = builder.build().toString();
					Log.d(TAG, "getOffers " + URI);
					URL url = new URL(URI);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					setUserAgent(context, conn);

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "getOffers response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new JsonArray(), false);
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_OK) {
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);
						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						JsonElement element = parser.parse(response);
						JsonObject obj = element.getAsJsonObject();
						// Handed to the listener as is, so the listener receives the live Gson
						// array from this parse.
						final JsonArray array = obj.get("offers").getAsJsonArray();

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, array, true);
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Same survey request as getSurveys, except that the product segment comes from product_id
	 * instead of productIdMr and no extra parameters are added. On 200 the listener gets the raw
	 * surveys JsonArray, but on 204 or 404 it gets a plain Object, so it must check the type it
	 * receives.
	 */
	public void getSurveysJson(final Context context, final String pubId, final String profileId, final String subid1, final String product_id, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("v1")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("user-profile")
							.appendPath(product_id)
							.appendPath(profileId)
							.appendPath(subid1)
							.appendPath("surveys.json");

					String URI = builder.build().toString();
					Log.d(TAG, "getSurveys " + URI);
					URL url = new URL(URI);
					final HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

					Logger.getLogger(conn.getClass().toString()).setLevel(Level.ALL);
					setUserAgent(context, conn);

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "getSurveys response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_OK) {
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);

						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						JsonElement element = parser.parse(response);
						JsonObject obj = element.getAsJsonObject();
						// Unlike getSurveys, get on a missing key fails right here with
						// NullPointerException, which still ends in onFailure(0, "").
						final JsonArray surveyArray = obj.get("surveys").getAsJsonArray();

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, surveyArray);
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new Object());
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new Object());
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Same request as getHistory, but a 200 passes the raw transactions JsonArray while a 204
	 * passes an empty ArrayList of Transaction. The listener therefore receives two different
	 * types depending on the status.
	 */
	public void getHistoryJson(final String pubId, final String adwallId, final String subid1, final ADRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				try {
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("https")
							.encodedAuthority(AD_BASE_URL)
							.appendPath("adwall")
							.appendPath("api")
							.appendPath("publisher")
							.appendPath(pubId)
							.appendPath("profile")
							.appendPath(adwallId)
							.appendPath("user")
							.appendPath(subid1)
							.appendPath("transactions.json");

					String URI = builder.build().toString();
					Log.d(TAG, "getHistory " + URI);
					URL url = new URL(URI);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

					final int responseCode = conn.getResponseCode();
					Log.d(TAG, "getHistory response code: " + responseCode);

					if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
						Log.d(TAG, "No transactions in history");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, new ArrayList<Transaction>());
								}
							}
						});
					} else if (responseCode == HttpsURLConnection.HTTP_OK){
						InputStream responseStream = conn.getInputStream();
						String response = Util.readStream(responseStream);
						Log.d(TAG, response);
						JsonParser parser = new JsonParser();
						JsonElement e = parser.parse(response);
						// Assumes a top-level object holding a transactions array; any other shape
						// is reported as onFailure(0, "") through the catch block.
						final JsonArray transactionsArray = e.getAsJsonObject().get("transactions").getAsJsonArray();

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(responseCode, transactionsArray);
								}
							}
						});
					} else {
						Log.d(TAG, "Failure in Connecting to Server");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(responseCode, "Failure in Connecting to Server");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onFailure(0, "");
							}
						}
					});
				}
			}
		}).start();
	}
}
