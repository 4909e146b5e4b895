/*
 * Wraps a JSON web service in static calls that build a query URL, send it over HTTP GET with app
 * and device headers (and usually user headers), and map the response body with Jackson into model
 * objects. Most reads first check SessionCache under a string key, fetch through
 * InvokeMethodWithServerPrefix on a miss, and store non-empty results. Most writes put their
 * parameters in the query and then remove or clear the cache keys those reads use, so the next
 * read goes back to the server. The transport is chosen per call from the Android SDK level. Most
 * public calls log and swallow failures, returning null or an empty list.
 */
package com.TalsaRa.bl.api.client.api;

import android.os.Build;

import com.TalsaRa.bl.conf.AppState;
import com.TalsaRa.bl.conf.EnvConfig;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.ABTest;
import com.TalsaRa.classes.Aspect;
import com.TalsaRa.classes.Checklist;
import com.TalsaRa.classes.CommunityQuestion;
import com.TalsaRa.classes.CommunityQuestionResponse;
import com.TalsaRa.classes.Deal;
import com.TalsaRa.classes.GroupedVendorDeals;
import com.TalsaRa.classes.GrouponDeal;
import com.TalsaRa.classes.GrouponDealList;
import com.TalsaRa.classes.PriceAlert;
import com.TalsaRa.classes.ProductReminder;
import com.TalsaRa.classes.SessionCache;
import com.TalsaRa.model.user.User;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Every member is static and the class declares no fields; the only shared state is SessionCache
 * and User.currentUser().
 */
@Deprecated
public class ApplicationClient {

  /**
   * Prepends the server base and service path to postfixUrl, so "GetDeals/?CountryID=3" becomes
   * SERVER_URL + "/ApplicationService.svc/json/GetDeals/?CountryID=3". Build.VERSION.SDK is a
   * string and must be parsed before comparing. Above level 8 the call goes through InvokeMethod
   * with user headers; otherwise it goes through InvokeMethodHttpGet.
   */
  private static String InvokeMethodWithServerPrefix(String postfixUrl) throws IOException {
    String result = null;
    if (Integer.parseInt(Build.VERSION.SDK) > 8) {
      result = InvokeMethod(EnvConfig.SERVER_URL + "/ApplicationService.svc/json/" + postfixUrl);
    } else {
      result = InvokeMethodHttpGet(EnvConfig.SERVER_URL + "/ApplicationService.svc/json/" + postfixUrl);
    }
    return result;
  }

  /**
   * Makes the same transport choice as InvokeMethodWithServerPrefix, but postfixUrl must already
   * be a complete URL.
   */
  private static String InvokeMethodWithoutServerPrefix(String postfixUrl) throws IOException {
    String result = null;
    if (Integer.parseInt(Build.VERSION.SDK) > 8) {
      result = InvokeMethod(postfixUrl);
    } else {
      result = InvokeMethodHttpGet(postfixUrl);
    }
    return result;
  }

  // Drops the query part so credentials passed as parameters are not logged
  private static String withoutQuery(String surl) {
    if (surl == null) {
      return null;
    }
    int queryStart = surl.indexOf('?');
    return queryStart >= 0 ? surl.substring(0, queryStart) : surl;
  }

  /**
   * This public form always sends the User-ID and User-Pass headers; the local deal lookups call
   * the two-argument form with false to leave them out.
   */
  public static String InvokeMethod(String surl) throws IOException {
    return InvokeMethod(surl, true);
  }

  /**
   * Opens a connection, adds headers, reads the whole body as text and returns it. Connection and
   * read failures propagate as IOException to the caller.
   */
  private static String InvokeMethod(String surl, boolean sendUserCredentials) throws IOException {
    LogManager.debug(withoutQuery(surl));
    URL url = null;
    HttpURLConnection c = null;
    BufferedInputStream bis = null;
    BufferedReader reader = null;
    StringBuilder builder = null;
    url = new URL(surl);
    builder = new StringBuilder();
    c = (HttpURLConnection) url.openConnection();
    // App-ID and Device-ID go on every request whatever the flag is.
    c.addRequestProperty("App-ID", String.valueOf(EnvConfig.MARKET_TYPE.getPartnerId()));
    c.addRequestProperty("Device-ID", AppState.getAndroidId());
    if (sendUserCredentials) {
      c.addRequestProperty("User-ID", String.valueOf(User.currentUser().getConsumerID()));
      c.addRequestProperty("User-Pass", User.currentUser().getPassword());
    }

    c.setInstanceFollowRedirects(true);
    // Both timeouts are in milliseconds, 20 seconds each, and an expired timeout reaches the
    // caller as a SocketTimeoutException.
    c.setReadTimeout(20 * 1000);
    c.setConnectTimeout(20 * 1000);

    try {
      c.connect();

      String line;
      // HttpURLConnection.getInputStream throws for an HTTP error status, so error bodies are
      // never read here, and the finally block still runs.
      bis = new BufferedInputStream(c.getInputStream());
      reader = new BufferedReader(new InputStreamReader(bis), 8000);
      // readLine strips line terminators and the loop adds none back, so a multi-line body comes
      // back joined on one line; JSON parsing does not depend on those breaks.
      while ((line = reader.readLine()) != null) {
        builder.append(line);

      }

    } finally {
      // Disconnect runs even when connect or reading throws. The reader and stream are then closed
      // one by one, and close failures are only logged, so they cannot replace the exception
      // already in flight.
      c.disconnect();
      if (null != reader) {
        try {
          reader.close();
        } catch (Exception ioe) {
          LogManager.error("Error closing the buffer reader in application client", ioe);
        }
      }
      if (null != bis) {
        try {
          bis.close();
        } catch (Exception ioe) {
          LogManager.error("Error closing the  stream in application client", ioe);
        }
      }
    }

    return builder.toString();
  }

  /**
   * Apache HttpClient path, which always sends the user headers. BasicResponseHandler returns the
   * body as a string and throws HttpResponseException, an IOException, for status 300 and above;
   * that exception is logged and rethrown.
   */
  public static String InvokeMethodHttpGet(String surl) throws IOException {
    String returnResponse = "";
    DefaultHttpClient httpClient = new DefaultHttpClient();
    try {
      LogManager.debug(withoutQuery(surl));
      HttpGet httpGet = new HttpGet(surl);
      BasicHttpContext localContext = new BasicHttpContext();

      httpGet.addHeader("App-ID", String.valueOf(EnvConfig.MARKET_TYPE.getPartnerId()));
      httpGet.addHeader("Device-ID", AppState.getAndroidId());
      httpGet.addHeader("User-ID", String.valueOf(User.currentUser().getConsumerID()));
      httpGet.addHeader("User-Pass", User.currentUser().getPassword());

      String response = httpClient.execute(httpGet,
              new BasicResponseHandler(), localContext);
      returnResponse = response;
    } catch (IOException e) {
      LogManager.error("Failed executing http get", e);
      throw e;
    } finally {
      // A new client is built on each call, so its connection manager is shut down in finally to
      // release its connections on both success and failure.
      httpClient.getConnectionManager().shutdown();
    }
    return returnResponse;
  }

  /**
   * Treats null, zero length and the literal "[]" as empty, so an empty JSON array takes the same
   * branch as no body at all.
   */
  private static boolean IsStringNullOrEmpty(String cbu) {
    return (cbu == null) || (cbu.length() == 0) || (cbu.equals("")) || (cbu.equals("[]"));
  }

  /**
   * For question 42 the cache key is "GetCommunityQuestion-42". Returns the cached object if there
   * is one. An empty body, or any exception including a parse failure, gives null, and a fetched
   * question is not written back to the cache.
   */
  public static CommunityQuestion GetCommunityQuestionJSON(long questionId) {
    CommunityQuestion question = null;
    try {
      String key = String.format("GetCommunityQuestion-%s", questionId);
      if (SessionCache.GetObject(key) != null) {
        question = (CommunityQuestion) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetCommunityQuestion/?QID=%s", questionId));

        if (!IsStringNullOrEmpty(result)) {
          question = new ObjectMapper().readValue(result, CommunityQuestion.class);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error GetCommunityQuestion", e);
    }
    return question;
  }

  /**
   * The key combines user and product, e.g. user 7 and product 99 give
   * "GetCommunityQuestion-7-99". The password is URL-encoded before it goes into the query, and
   * any failure returns null.
   */
  public static CommunityQuestion GetCommunityQuestionForProductJSON(long id, String password, Long productId) {
    CommunityQuestion question = null;
    try {
      String key = String.format("GetCommunityQuestion-%s-%s", id, productId);
      if (SessionCache.GetObject(key) != null) {
        question = (CommunityQuestion) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetProductCommunityQuestion/?UniqueID=%s&Password=%s&PRID=%s", id, URLEncoder.encode(password, "UTF-8"), productId));

        if (!IsStringNullOrEmpty(result)) {
          question = new ObjectMapper().readValue(result, CommunityQuestion.class);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error GetCommunityQuestionForProduct", e);
    }
    return question;
  }

  /**
   * Value and title are URL-encoded, so spaces and '&' cannot break the query. A null productId or
   * aspect throws inside the try and the method returns null.
   */
  public static List<Aspect> CreateProductAspectWithoutPollJSON(Long productId, Boolean aspect, String value, String title) {
    List<Aspect> aspects = null;
    try {
      String encodedValue = URLEncoder.encode(value, "UTF-8");
      String encodedTitle = URLEncoder.encode(title, "UTF-8");
      String result = InvokeMethodWithServerPrefix(String.format("CreateProductAspectWithoutPoll/?PRID=%s&aspect=%s&value=%s&title=%s", productId.toString(), aspect.toString(), encodedValue, encodedTitle));
      // An empty body returns a new empty list and leaves the cache alone. A non-empty body
      // replaces the cached "GetProductAspects-<productId>" entry, so later reads of that key see
      // the new list.
      if (IsStringNullOrEmpty(result)) {
        aspects = new ArrayList<Aspect>();
      } else {
        aspects = new ObjectMapper().readValue(result, new TypeReference<List<Aspect>>() {
        });
        String key = String.format("GetProductAspects-%s", productId);
        SessionCache.SetObject(key, aspects);
      }
    } catch (Exception e) {
      LogManager.error("Error creating product aspect", e);
    }
    return aspects;
  }

  /**
   * Cached per country, e.g. country 3 uses "GetDeals-3".
   */
  public static List<Deal> GetDealsJSON(Long CountryId) {
    List<Deal> deals = null;

    try {
      String key = String.format("GetDeals-%s", CountryId);
      if (SessionCache.GetObject(key) != null) {
        deals = (List<Deal>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetDeals/?CountryID=%s", CountryId.toString()));
        // Empty results are returned but not cached, so the next call asks the server again.
        if (IsStringNullOrEmpty(result)) {
          deals = new ArrayList<Deal>();
        } else {
          deals = new ObjectMapper().readValue(result, new TypeReference<List<Deal>>() {
          });
          SessionCache.SetObject(key, deals);
        }
      }
    } catch (Exception e) {
      // Any failure, a null CountryId included, gives an empty list, so this method never returns
      // null.
      LogManager.error("Error getting deals", e);
      deals = new ArrayList<Deal>();
    }
    return deals;
  }

  public static List<Deal> GetVendorDealsJSON(Long vendorId, Long CountryId) {
    List<Deal> deals = null;
    try {
      // The key puts country before vendor, while the query puts vendor first; country 1 and
      // vendor 5 give "GetVendorDeals-1-5".
      String key = String.format("GetVendorDeals-%s-%s", CountryId, vendorId);
      if (SessionCache.GetObject(key) != null) {
        deals = (List<Deal>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetVendorDeals/?VendorID=%s&CountryID=%s", vendorId.toString(), CountryId.toString()));
        if (IsStringNullOrEmpty(result)) {
          deals = new ArrayList<Deal>();
        } else {
          deals = new ObjectMapper().readValue(result, new TypeReference<List<Deal>>() {
          });
          SessionCache.SetObject(key, deals);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting vendor deals", e);
      deals = new ArrayList<Deal>();
    }
    return deals;
  }

  public static List<GroupedVendorDeals> GetGroupedVendorDealsJSON(long CountryId) {
    // Starts as an empty list with capacity 0, so an empty response returns this list as it is and
    // nothing is cached.
    List<GroupedVendorDeals> groupedVendorDeals = new ArrayList<GroupedVendorDeals>(0);
    try {
      String key = String.format("GroupedVendorDeals-%s", CountryId);
      if (SessionCache.GetObject(key) != null) {
        groupedVendorDeals = (List<GroupedVendorDeals>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetDealsGroupedByVendor/?CountryID=%s", CountryId));
        if (!IsStringNullOrEmpty(result)) {
          groupedVendorDeals = new ObjectMapper().readValue(result, new TypeReference<List<GroupedVendorDeals>>() {
          });
          SessionCache.SetObject(key, groupedVendorDeals);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting grouped vendor deals", e);
      groupedVendorDeals = new ArrayList<GroupedVendorDeals>();
    }
    return groupedVendorDeals;
  }

  /**
   * Uses one fixed key, "LocalDeals", so the first non-empty result is served from the cache to
   * every later call.
   */
  public static List<Deal> GetLocalGrouponDealsXML() {
    List<Deal> deals = null;
    try {
      int count = 0;
      String key = String.format("LocalDeals");

      if (SessionCache.GetObject(key) != null) {
        deals = (List<Deal>) SessionCache.GetObject(key);
      } else {
        // Calls InvokeMethod directly with false. No user headers are sent, and this path skips
        // the SDK-level choice of transport.
        String result = InvokeMethod(String.format(EnvConfig.SERVER_URL + "/v2/deals.json?radius=20&client_id=YOUR_GROUPON_CLIENT_ID&hide=isOptionListComplete,limitedQuantityRemaining,mediumImageUrl,highlightsHtml,pitchHtml,division,tags,areas,largeImageUrl,sidebarImageUrl,locationNote,status,isTipped,dealTypes,finePrint,placeholderUrl,isTravelBookableDeal,says,options,textAd,merchant,smallImageUrl,announcementTitle,type,isNowDeal,shippingAddressRequired,tippingPoint,startAt,placementPriority,soldQuantitiy,isSoldOut,soldQuantity,redemptionLocation,vip,grouponRating,uuid,channels,isMerchandisingDeal,isAutoRefundEnabled,soldQuantityMessage,salesforceLink,accessType,tippedAt,id,grid4ImageUrl&secure_assets=false"), false);
        if (IsStringNullOrEmpty(result)) {
          deals = new ArrayList<Deal>();
        } else {
          // The body is a wrapper object holding the deals, not a bare array. Each GrouponDeal is
          // added to a List<Deal>.
          GrouponDealList dl = new ObjectMapper().readValue(result, new TypeReference<GrouponDealList>() {
          });
          deals = new ArrayList<Deal>();
          for (GrouponDeal g : dl.getDeals()) {
            // count starts at 0 and goes up after each add while count <= 20, so at most 21 deals
            // are kept. The loop still walks the remaining deals without adding them.
            if (count <= 20) {

              deals.add(g);
              count++;

            }

          }
          SessionCache.SetObject(key, deals);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting local deals", e);
      deals = new ArrayList<Deal>();
    }
    return deals;
  }

  /**
   * Same flow as GetLocalGrouponDealsXML, with the coordinates placed in both the query and the
   * cache key.
   */
  public static List<Deal> GetLocalGrouponDealsWithCordsJSON(double latitude, double longitude) {
    List<Deal> deals = null;
    try {
      int count = 0;
      // Doubles format through %s as their toString form, so latitude 40.5 and longitude -73.9
      // give "LocalDeals-Withcords-40.5--73.9". A different position gives a different cache
      // entry.
      String key = String.format("LocalDeals-Withcords-%s-%s", latitude, longitude);

      if (SessionCache.GetObject(key) != null) {
        deals = (List<Deal>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethod(String.format(EnvConfig.SERVER_URL + "/v2/deals.json?radius=15&lat=%s&lng=%s&client_id=YOUR_GROUPON_CLIENT_ID&hide=isOptionListComplete,limitedQuantityRemaining,mediumImageUrl,highlightsHtml,pitchHtml,division,tags,areas,largeImageUrl,sidebarImageUrl,locationNote,status,isTipped,dealTypes,finePrint,placeholderUrl,isTravelBookableDeal,says,options,textAd,merchant,smallImageUrl,announcementTitle,type,isNowDeal,shippingAddressRequired,tippingPoint,startAt,placementPriority,soldQuantitiy,isSoldOut,soldQuantity,redemptionLocation,vip,grouponRating,uuid,channels,isMerchandisingDeal,isAutoRefundEnabled,soldQuantityMessage,salesforceLink,accessType,tippedAt,id,grid4ImageUrl&secure_assets=false", latitude, longitude), false);
        if (IsStringNullOrEmpty(result)) {
          deals = new ArrayList<Deal>();
        } else {
          GrouponDealList dl = new ObjectMapper().readValue(result, new TypeReference<GrouponDealList>() {
          });
          deals = new ArrayList<Deal>();
          for (GrouponDeal g : dl.getDeals()) {
            if (count <= 20) {

              deals.add(g);
              count++;

            }

          }
          SessionCache.SetObject(key, deals);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting local deals", e);
      deals = new ArrayList<Deal>();
    }
    return deals;
  }

  /**
   * Cached per product as "GetChecklist-<productId>". Empty results are not cached, and failures
   * give an empty list.
   */
  public static List<Checklist> GetChecklistJSON(Long productId) {
    List<Checklist> checkList = null;
    try {
      String key = String.format("GetChecklist-%s", productId);
      if (SessionCache.GetObject(key) != null) {
        checkList = (List<Checklist>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetChecklistByProduct/?ProductID=%s", productId.toString()));
        if (IsStringNullOrEmpty(result)) {
          checkList = new ArrayList<Checklist>();
        } else {
          checkList = new ObjectMapper().readValue(result, new TypeReference<List<Checklist>>() {
          });
          SessionCache.SetObject(key, checkList);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting Checklist", e);
      checkList = new ArrayList<Checklist>();
    }
    return checkList;
  }

  /**
   * Returns null when the body is empty or cannot be parsed.
   */
  public static PriceAlert GetPriceAlertJSON(Long id, String password,
                                             Long productId) throws SocketException {
    PriceAlert alert = null;
    try {
      // productId fills both placeholders, so product 12 gives "PriceAlert-12-12".
      // AddPriceAlertJSON clears every key with the "PriceAlert" prefix.
      String key = String.format("PriceAlert-%s-%s", productId, productId);
      if (SessionCache.GetObject(key) != null) {
        alert = (PriceAlert) SessionCache.GetObject(key);
      } else {
        // The password goes in the User-Pass header that InvokeMethod sends, not in the URL.
        String result = InvokeMethodWithServerPrefix(String.format("GetPriceAlert/?ConsumerID=%s&PRID=%s", id.toString(), productId));
        if (IsStringNullOrEmpty(result)) {
          alert = null;
        } else {
          alert = new ObjectMapper().readValue(result, PriceAlert.class);

          if (alert != null) {
            SessionCache.SetObject(key, alert);
          }
        }
      }
    } catch (SocketException se) {
      throw se;
    } catch (Exception e) {
      LogManager.error("Error getting price", e);

    }
    return alert;
  }

  /**
   * Mirrors GetPriceAlertJSON, but every exception is swallowed. Product 12 gives the key
   * "ProductReminder-12-12", which addProductReminder clears by prefix.
   */
  public static ProductReminder getProductReminder(Long id, String password,
                                                   Long productId) {
    ProductReminder reminder = null;
    try {
      String key = String.format("ProductReminder-%s-%s", productId, productId);
      if (SessionCache.GetObject(key) != null) {
        reminder = (ProductReminder) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetProductReminder/?ConsumerID=%s&PRID=%s", id.toString(), productId));
        if (IsStringNullOrEmpty(result)) {
          reminder = null;
        } else {
          reminder = new ObjectMapper().readValue(result,
                  ProductReminder.class);
          if (reminder != null) {
            SessionCache.SetObject(key, reminder);
          }
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting reminders", e);

    }
    return reminder;
  }

  /**
   * The server's response is ignored. The cache is cleared only after the call returns without
   * throwing, so a failed request leaves cached alerts in place.
   */
  public static void AddPriceAlertJSON(Long id, String password,
                                       Long productId, Double price) {
    try {
      String safePurl = URLEncoder.encode(password, "UTF-8");
      // Double.toString gives forms such as "19.99", or "1.0E7" for large values, and the result
      // is URL-encoded before it is sent.
      String safePrice = URLEncoder.encode(price.toString(), "UTF-8");
      InvokeMethodWithServerPrefix(String.format("AddPriceAlert/?ConsumerID=%s&Password=%s&PRID=%s&price=%s", id.toString(), safePurl.toString(), productId.toString(), safePrice));
      SessionCache.ClearCacheByPrefix("PriceAlert");
    } catch (Exception e) {
      LogManager.error("Error adding price alert", e);
    }
  }

  /**
   * The response is ignored. On success, every "ProductReminder" cache entry is dropped so
   * getProductReminder refetches.
   */
  public static void addProductReminder(Long id, String password,
                                        Long productId, Date remindDate) {
    try {
      String safePurl = URLEncoder.encode(password, "UTF-8");
      // Pattern "MM-dd-yyyy" with the default locale and time zone; day 5 of month 3 becomes
      // "03-05-" followed by the four-digit year.
      SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
      String date = df.format(remindDate);
      InvokeMethodWithServerPrefix(String.format("AddProductReminder/?ConsumerID=%s&Password=%s&PRID=%s&Reminder=%s", id.toString(), safePurl.toString(), productId.toString(), date));
      SessionCache.ClearCacheByPrefix("ProductReminder");
    } catch (Exception e) {
      LogManager.error("Error adding price alert", e);

    }
  }

  /**
   * Credentials come from User.currentUser() rather than from the parameters. Question, title and
   * user name are URL-encoded.
   */
  public static void AddCommunityQuestion(Long productId, String question, String userName, String title, int qType) {
    try {
      String safeUserName = URLEncoder.encode(userName, "UTF-8");
      String safeQuestion = URLEncoder.encode(question, "UTF-8");
      String safeTitle = URLEncoder.encode(title, "UTF-8");
      InvokeMethodWithServerPrefix(String.format("CreateCommunityPublicAndExpertQuestion/?UniqueID=%s&Password=%s&productID=%s&Question=%s&Title=%s&Username=%s&QType=%s", User.currentUser().getConsumerID(), URLEncoder.encode(User.currentUser().getPassword(), "UTF-8"), productId.toString(), safeQuestion, safeTitle, safeUserName, qType));
      // Removes the two fixed question-list keys and this user's feedback entry, so the question
      // lists and feedbacks are fetched again next time.
      SessionCache.RemoveKey("GetCommunityQuestions");
      SessionCache.RemoveKey("GetConsumerQuestions");
      SessionCache.RemoveKey(String.format("GetAllProductFeedbacks-%d", User.currentUser().getConsumerID()));
    } catch (Exception e) {
      LogManager.error("Error adding community question", e);
    }
  }

  /**
   * Uses the fixed key "GetCommunityQuestions" whatever the id. AddCommunityQuestion and the
   * response methods remove this key.
   */
  public static List<CommunityQuestion> GetCommunityQuestionsJSON(Long id) {
    List<CommunityQuestion> questions = null;
    try {
      String key = String.format("GetCommunityQuestions");
      if (SessionCache.GetObject(key) != null) {
        questions = (List<CommunityQuestion>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetLatestQuestions/?UniqueID=%s", id.toString()));
        if (IsStringNullOrEmpty(result)) {
          questions = new ArrayList<CommunityQuestion>();
        } else {
          questions = new ObjectMapper().readValue(result, new TypeReference<List<CommunityQuestion>>() {
          });
          // A non-empty result is stored together with a Calendar set one minute past the current
          // time.
          Calendar calendar = Calendar.getInstance();
          calendar.add(Calendar.MINUTE, 1);
          SessionCache.SetObject(key, questions, calendar);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting community questions", e);
      questions = new ArrayList<CommunityQuestion>();
    }
    return questions;
  }

  /**
   * Same flow as GetCommunityQuestionsJSON under the fixed key "GetConsumerQuestions", with the
   * password URL-encoded into the query.
   */
  public static List<CommunityQuestion> GetConsumerQuestionsJSON(Long id, String password) {
    List<CommunityQuestion> questions = null;
    try {
      String key = String.format("GetConsumerQuestions");
      if (SessionCache.GetObject(key) != null) {
        questions = (List<CommunityQuestion>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetConsumerQuestions/?UniqueID=%s&Password=%s", id.toString(), URLEncoder.encode(password, "UTF-8")));
        if (IsStringNullOrEmpty(result)) {
          questions = new ArrayList<CommunityQuestion>();
        } else {
          questions = new ObjectMapper().readValue(result, new TypeReference<List<CommunityQuestion>>() {
          });
          Calendar calendar = Calendar.getInstance();
          calendar.add(Calendar.MINUTE, 1);
          SessionCache.SetObject(key, questions, calendar);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting GetConsumerQuestions", e);
      questions = new ArrayList<CommunityQuestion>();
    }
    return questions;
  }

  /**
   * Sends the visit and ignores the response; no cache entry is touched.
   */
  public static void AddConsumerDealVisit(Long id, String password, Long dealId) {
    try {
      String safePassword = URLEncoder.encode(password, "UTF-8");
      InvokeMethodWithServerPrefix(String.format("AddConsumerDealVisit/?UniqueID=%s&Password=%s&DealID=%s", id.toString(), safePassword, dealId));
    } catch (Exception e) {
      LogManager.error("Error adding AddConsumerDealVisit", e);
    }
  }

  /**
   * Posts a response to a question. After success it removes the response list for that question,
   * both question-list keys and the poster's feedback entry.
   */
  public static void AddCommunityQuestionResponseJSON(Long id, Long
          questionId, String question, String username) {
    try {
      String safeQuestion = URLEncoder.encode(question, "UTF-8");
      String safeUsername = URLEncoder.encode(username, "UTF-8");
      InvokeMethodWithServerPrefix(String.format("CreateCommunityResponse/?UniqueID=%s&QuestionID=%s&Username=%s&QuestionResponse=%s", id.toString(), questionId.toString(), safeUsername, safeQuestion));
      SessionCache.RemoveKey(String.format("GetCommunityQuestionResponses-%s", questionId));
      // The format string has no placeholder, so questionId is ignored and the fixed key
      // "GetCommunityQuestions" is removed; the next line works the same way.
      SessionCache.RemoveKey(String.format("GetCommunityQuestions", questionId));
      SessionCache.RemoveKey(String.format("GetConsumerQuestions", questionId));
      SessionCache.RemoveKey(String.format("GetAllProductFeedbacks-%s", id));
    } catch (Exception e) {
      LogManager.error("Error adding community question response", e);
    }
  }

  /**
   * Returns the parsed response, or null when the call or the parse fails.
   */
  public static CommunityQuestionResponse AddCommunityQuestionResponseLikeJSON(Long id, Long responseId, Long questionId) {
    CommunityQuestionResponse response = null;
    try {
      String result = InvokeMethodWithServerPrefix(String.format("CreateCommunityLike/?UniqueID=%s&ResponseID=%s", id.toString(), responseId.toString()));
      // The cache keys are removed before parsing, so they are already gone when a bad body makes
      // readValue throw.
      SessionCache.RemoveKey(String.format("GetCommunityQuestionResponses-%s", questionId));
      SessionCache.RemoveKey(String.format("GetCommunityQuestions", questionId));

      response = new ObjectMapper().readValue(result, CommunityQuestionResponse.class);
    } catch (Exception e) {
      LogManager.error("Error adding community question response like", e);
    }
    return response;
  }

  /**
   * Cached under one fixed key per session. The body is parsed with no empty check, so an empty or
   * unparseable body throws, gives null, and nothing is stored.
   */
  public static ABTest GetABTestByUser(Long consumerId, String password) {
    ABTest theTest = null;
    try {
      if (SessionCache.GetObject("GetABTestByUser") != null) {
        theTest = (ABTest) SessionCache.GetObject("GetABTestByUser");
      } else {
        String safePurl = URLEncoder.encode(password, "UTF-8");
        String result = InvokeMethodWithServerPrefix(String.format("GetABTestParams/?UniqueID=%s&Password=%s", consumerId.toString(), safePurl));
        theTest = new ObjectMapper().readValue(result,
                ABTest.class);

        if (theTest != null) {
          SessionCache.SetObject("GetABTestByUser", theTest);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error GetABTestByUser", e);
    }
    return theTest;
  }

  /**
   * Always returns 1 without contacting the server.
   */
  public static int IsServerAvailable() {
    return 1;
  }

  /**
   * Cached per question as "GetCommunityQuestionResponses-<questionId>", the key that the response
   * and like methods remove.
   */
  public static List<CommunityQuestionResponse> GetCommunityQuestionResponsesJSON(Long id, Long questionId) {
    List<CommunityQuestionResponse> questions = null;
    try {
      String key = String.format("GetCommunityQuestionResponses-%s", questionId);
      if (SessionCache.GetObject(key) != null) {
        questions = (List<CommunityQuestionResponse>) SessionCache.GetObject(key);
      } else {
        String result = InvokeMethodWithServerPrefix(String.format("GetQuestionResponse/?UniqueID=%s&QuestionID=%s", id.toString(), questionId.toString()));
        if (IsStringNullOrEmpty(result)) {
          questions = new ArrayList<CommunityQuestionResponse>();
        } else {
          questions = new ObjectMapper().readValue(result, new TypeReference<List<CommunityQuestionResponse>>() {
          });
          // Responses are stored with a Calendar only 30 seconds ahead, shorter than the one
          // minute used for the question lists.
          Calendar calendar = Calendar.getInstance();
          calendar.add(Calendar.SECOND, 30);
          SessionCache.SetObject(key, questions, calendar);
        }
      }
    } catch (Exception e) {
      LogManager.error("Error getting community question response", e);
      questions = new ArrayList<CommunityQuestionResponse>();
    }
    return questions;
  }

  /**
   * On success it clears every cache entry starting with "GetAllProductFeedbacks" or
   * "GetProductFeedback", for all products and users. A null productId, consumerId or feedbackType
   * throws inside the try and is only logged.
   */
  public static void AddFeedbackPost(Long productId, Long consumerId, String password, String token, Integer feedbackType) {
    try {
      String safeToken = URLEncoder.encode(token, "UTF-8");
      InvokeMethodWithServerPrefix(String.format("AddQuestionPost/?PRID=%s&ConsumerID=%s&Password=%s&Token=%s&type=%s", productId.toString(), consumerId.toString(), URLEncoder.encode(password, "UTF-8"), safeToken, feedbackType.toString()));
      SessionCache.ClearCacheByPrefix("GetAllProductFeedbacks");
      SessionCache.ClearCacheByPrefix("GetProductFeedback");
    } catch (Exception e) {
      LogManager.error("Error updating consumer details", e);
    }
  }

}
