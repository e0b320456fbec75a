/*
 * Builds an HTML report of one completed survey response and keeps a ResultsFab badge in step with
 * pending work and the survey session. buildHtml fills asset templates with the survey code, the
 * start and end times and the device name. It then appends one fragment per recorded answer
 * screen, each produced by addQuestionHtml, which renders the answers according to the question
 * type's ordinal and wraps them in a per-screen template. Every String.format failure is rethrown
 * as SurveyException with code 11. updateBadge reads the instance fields set by its caller and
 * picks the badge's visibility, text, enabled state and colours from a work count and the session
 * state.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.teltaria.engine.activity.SurveyActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.survey.job.Formatter2;
import app.survey.job.ProfileJobs;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.ImageMetadata;
import app.survey.model.Option;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.SurveyResponse;
import app.font.FileBitmapLoader;
import app.font.SurveyStore;
import app.sync.StateStore;
import app.dialog.DateFormatter;
import surveyresult.SurveyResultHolder;
import survey.SurveyUtils;
import survey2.SurveyHelper;
import mapping.JobTypeMapper;
import app.fab.ResultsFab;
import work.runtime.WorkSpecDao;

public final class ResultReport
{
    /**
     * When false, updateBadge hides the badge view with GONE; when true, badgeActive decides
     * between INVISIBLE and a full refresh.
     */
    public boolean showBadge;
    /**
     * Only read when showBadge is true: false leaves the badge laid out but invisible, while true
     * triggers the count and session checks.
     */
    public boolean badgeActive;
    /**
     * Cast to SurveyActivity in updateBadge and used as the Context for the work count and the
     * SurveyEngine lookup, so it must hold a SurveyActivity whenever the badge is active.
     */
    public Object activity;
    public Object surveyData;
    /**
     * Cast to ResultsFab in updateBadge; a null value makes updateBadge do nothing at all.
     */
    public Object badgeView;
    public Object pendingData;

    /**
     * Assembles the full report: the base template receives the formatted header, the formatted
     * survey details and the concatenated screen fragments, in that argument order. The survey
     * itself is looked up by the response's recordId.
     */
    public static final String buildHtml(Context paramContext, SurveyResponse paramResponse) throws SurveyException
    {
        // Accumulates one fragment per AnswerRecord; if the response has no records it stays empty
        // and the base template is still filled.
        String newHtml = "";
        
        Question survey = SurveyStore.findSurvey(paramContext, paramResponse.recordId);
        String baseFragment = SurveyUtils.readAsset(paramContext, "htmlfragments/ResultHTMLBase.txt");
        String headerFragment = SurveyUtils.readAsset(paramContext, "htmlfragments/ResultHTMLHeader.txt");
        // The styles have no template of their own here: their raw text is passed as the second
        // argument into the header template.
        String styleFragment = SurveyUtils.readAsset(paramContext, "htmlfragments/ResultHTMLStyles.txt");
        try
        {
            // The header template takes two arguments: the escaped survey code, then the style
            // text.
            headerFragment = String.format(headerFragment, new Object[]{WorkerUtils.escapeFormat(survey.code), styleFragment});
        }
        catch(Exception e)
        {
            // Code 11 is used for every template formatting failure in this class, for example a
            // template that has more placeholders than the arguments supplied.
            throw new SurveyException(11, e);
        }
        
        // The styleFragment variable is reused: from here on it holds the survey-details template
        // and then its filled text, which becomes the base template's second argument.
        styleFragment = SurveyUtils.readAsset(paramContext, "htmlfragments/ResultHTMLSurveyDetails.txt");
        
        String machineName = app.survey.SurveyUtils.getDeviceName();
        // A fixed pattern with Locale.US makes both timestamps independent of the device's locale
        // settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String startTime = formatter.format(paramResponse.startedAt);
        String endTime = formatter.format(paramResponse.completedAt);
        
        try
        {
            // Details template arguments in order: survey code, start time, end time and device
            // name, each passed through WorkerUtils.escapeFormat first.
            styleFragment = String.format(styleFragment, new Object[]{WorkerUtils.escapeFormat(survey.code), WorkerUtils.escapeFormat(startTime), WorkerUtils.escapeFormat(endTime), WorkerUtils.escapeFormat(machineName)});
        }
        catch(Exception e)
        {
            throw new SurveyException(11, e);
        }
        
        // Screens are rendered in the order loadSurveys returns the records, each one adding the
        // screen template as filled by addQuestionHtml.
        AnswerRecord[] arrayOfSurvey = SurveyUtils.loadSurveys(paramContext, paramResponse);
        int arrayOfSurveyLen = arrayOfSurvey.length;
        int n = 0;
        while(n < arrayOfSurveyLen)
        {
            AnswerRecord surveyRecord = arrayOfSurvey[n];
            newHtml += addQuestionHtml(paramContext, survey, surveyRecord);
            n++;
        }
        
        try
        {
            // Base template arguments: header, survey details, then all the screen fragments.
            return String.format(baseFragment, new Object[]{headerFragment, styleFragment, newHtml});
        }
        catch(Exception e)
        {
            throw new SurveyException(11, e);
        }
    }

    /**
     * Renders one answered screen: it loads the question and its stored answers, builds the answer
     * HTML by type ordinal, then fills the screen template with the question's typeName, a display
     * label, the escaped title and that HTML. The ordinal is switched on twice, once for the body
     * and once for the label, so a new type needs a case in both switches.
     */
    private static String addQuestionHtml(Context ctx,
                                          Question survey,
                                          AnswerRecord surveyRecord) throws SurveyException
    {
        // The screen template is read again for every record rather than once per report.
        final String repeatedItemTemplate = SurveyUtils.readAsset(ctx,
                "htmlfragments/ResultHTMLScreen.txt");
        // look up the question info
        final Question2 question = SurveyAlarmScheduler.loadResult(ctx, survey,
                surveyRecord.questionId);

        // answers recorded for this screen
        final Attachment[] results = WorkSpecDao.queryScreenResultsById(ctx,
                surveyRecord);
        String html = "";
        // No answers gives an empty body for every type, yet the screen is still emitted below
        // with its title and type label. The cases that read results[0] rely on this guard.
        if(results.length==0)
        {
            html = "";
        }else{
            // Cases follow the type ordinals; ordinal 0 has no body case and falls to default, so
            // such a screen shows only its title and label.
            switch(question.getType().ordinal())
            {
                case 1:
                {
                    // Interval
                    String imageHtml = "";
                    String answerHtml;
                    // Only the first stored answer is shown for this type, even if more were
                    // stored.
                    final Attachment cbo = results[0];

                    // Check if result has associated image
                    final QuestionProperty displayImagesProp = app.survey.SurveyUtils.loadSurveyValue(ctx, question, AnswerKind.SelectableImages);

                    // A missing SelectableImages property counts as false, so the answer then
                    // renders as plain escaped text.
                    if(displayImagesProp != null && displayImagesProp.getBooleanValue())
                    {
                        final ImageMetadata[] images = ProfileJobs.loadSurveyAssets(ctx, question);

                        FileBitmapLoader imageFileLoader = null;

                        // The first image whose metadata belongsToSurvey reports as matching the
                        // answer is used; later matches are ignored.
                        for(ImageMetadata imgInfo : images)
                        {
                            if(cbo.belongsToSurvey(imgInfo))
                            {
                                // Found matching image
                                imageFileLoader = SurveyHelper.loadResizedImage(ctx,
                                        survey, imgInfo.label, 200, 200);
                                break;
                            }
                        }

                        // With no matching image the answer falls back to the plain label, the
                        // same as when images are turned off.
                        if(imageFileLoader != null)
                        {
                            // Embed image in html
                            String encodedBytes;
                            final Bitmap mainBitmap = imageFileLoader.decodeBitmap();

                            // A bitmap that fails to decode still yields an img tag, but with an
                            // empty data payload.
                            if(mainBitmap == null)
                            {
                                encodedBytes = "";
                            }else{
                                final ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                                // Encoded as PNG so the bytes match the image/png media type in
                                // the data URI built below.
                                mainBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
                                final byte[] imageBytes = imageStream.toByteArray();
                                encodedBytes = null;
                                try
                                {
                                    encodedBytes = DateFormatter.encodeBase64(imageBytes.length, imageBytes);
                                }
                                catch(IOException ioe){}
                            }

                            // Wraps the encoded payload in an image div. The label div is added
                            // after it only when the title is not exactly the string x, so a title
                            // of x shows the image alone.
                            answerHtml = Formatter2.append("<div><img src=\"data:image/png;base64," + encodedBytes, "\" /></div>");

                            // Append option label
                            if(cbo.title.compareTo("x") != 0)
                            {
                                answerHtml = Formatter2.append(answerHtml, "<div>" + WorkerUtils.escapeFormat(String.valueOf(cbo.title)) + "</div>");
                            }
                        }else{
                            answerHtml = WorkerUtils.escapeFormat(String.valueOf(cbo.title));
                        }
                    }else{
                        answerHtml = WorkerUtils.escapeFormat(String.valueOf(cbo.title));
                    }

                    html = imageHtml + answerHtml;
                    break;
                }
                // Scale, text and date answers all render the first answer's title as escaped
                // text.
                case 2:
                {
                    // Scale
                    html = WorkerUtils.escapeFormat(String.valueOf(results[0].title));
                    break;
                }
                case 3:
                {
                    // Choice
                    String imageHtml = "";
                    // Unlike Interval, every stored answer becomes a list item, in the order
                    // queryScreenResultsById returned them.
                    String listHtml = "<ol>";

                    // Check if result has associated image
                    final QuestionProperty displayImagesProp = app.survey.SurveyUtils.loadSurveyValue(ctx, question, AnswerKind.SelectableImages);

                    // shareOnline carries the SelectableImages flag; a missing property leaves it
                    // false.
                    boolean shareOnline = false;
                    if(displayImagesProp != null)
                    {
                        shareOnline = displayImagesProp.getBooleanValue();
                    }

                    if(shareOnline)
                    {
                        // Image metadata is loaded once and then scanned again for each answer.
                        final ImageMetadata[] images = ProfileJobs.loadSurveyAssets(ctx, question);

                        // Look for matching results
                        for(Attachment cbo : results)
                        {
                            // Reset for each answer so that an image match from one answer never
                            // carries over to the next.
                            FileBitmapLoader imageFileLoader = null;

                            for(ImageMetadata imgInfo : images)
                            {
                                if(cbo.belongsToSurvey(imgInfo))
                                {
                                    // Found matching image
                                    imageFileLoader = SurveyHelper.loadResizedImage(ctx,
                                            survey, imgInfo.label, 200, 200);
                                    break;
                                }
                            }

                            // A matched item holds an image div and, unless the title is exactly
                            // x, a label div; an answer without a matching image gets a label-only
                            // item. Example: answers A with an image and B without give a list
                            // with an image item for A and a text item for B.
                            if(imageFileLoader != null)
                            {
                                // Embed image in html
                                String lineHtml = "<li>";
                                lineHtml += "<div><img src=\"";
                                lineHtml += "data:image/png;base64,";

                                String encodedBytes;
                                final Bitmap mainBitmap = imageFileLoader.decodeBitmap();

                                if(mainBitmap == null)
                                {
                                    encodedBytes = "";
                                }else{
                                    final ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                                    mainBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
                                    final byte[] imageBytes = imageStream.toByteArray();
                                    encodedBytes = null;
                                    try
                                    {
                                        encodedBytes = DateFormatter.encodeBase64(imageBytes.length, imageBytes);
                                    }
                                    catch(IOException ioe){}
                                }

                                lineHtml += encodedBytes;
                                lineHtml = Formatter2.append(lineHtml, "\" /></div>");

                                // Append option label
                                if(cbo.title.compareTo("x") != 0)
                                {
                                    lineHtml = Formatter2.append(lineHtml, "<div>" + WorkerUtils.escapeFormat(String.valueOf(cbo.title)) + "</div>");
                                }

                                lineHtml += "</li>";

                                listHtml = Formatter2.append(listHtml, lineHtml);
                            }else{
                                // No image for option
                                listHtml = Formatter2.append(listHtml, "<li>" + WorkerUtils.escapeFormat(String.valueOf(cbo.title)) + "</li>");
                            }
                        }

                    }else{
                        // No image for resource
                        for(Attachment cbo : results)
                        {
                            // With images off, each answer becomes one item holding its escaped
                            // title.
                            listHtml = Formatter2.append(listHtml, "<li>" + WorkerUtils.escapeFormat(String.valueOf(cbo.title)) + "</li>");
                        }
                    }

                    listHtml += "</ol>";
                    html = imageHtml + listHtml;
                    break;
                }
                case 4:
                {
                    // Text
                    html = WorkerUtils.escapeFormat(String.valueOf(results[0].title));
                    break;
                }
                case 5:
                {
                    // Date/time
                    html = WorkerUtils.escapeFormat(String.valueOf(results[0].title));
                    break;
                }
                case 6:
                {
                    // Grid
                    String listHtml = "";

                    // Holds one SurveyResultHolder per grid statement, in the order fetchRecords
                    // returns them.
                    ArrayList surveyResults = new ArrayList();

                    // Statements come from the question's options rather than from the answers, so
                    // an answer that belongs to no option is never shown.
                    final Option[] myoptions = StateStore.fetchRecords(ctx, question);

                    // Group the answers by statement
                    for(Option option : myoptions)
                    {
                        final SurveyResultHolder surveyResultHolder = new SurveyResultHolder();
                        surveyResultHolder.survey = option;
                        surveyResultHolder.items = new ArrayList();

                        // Each answer is tested against every statement, so an answer appears
                        // under each statement for which belongsToParent matches.
                        for(Attachment cbo : results)
                        {
                            if(cbo.belongsToParent(option))
                            {
                                surveyResultHolder.items.add(cbo);
                            }
                        }

                        surveyResults.add(surveyResultHolder);
                    }

                    // One nested list per answered statement
                    listHtml = "<ol>";

                    final Iterator it = surveyResults.iterator();
                    while(it.hasNext())
                    {
                        final SurveyResultHolder surveyResultHolder = (SurveyResultHolder)it.next();

                        // Statements with no answers are left out. Example: three statements with
                        // answers to the first and third give an outer list of two items, each
                        // with its own nested answer list.
                        if(surveyResultHolder.items.size() > 0)
                        {
                            listHtml = Formatter2.append(listHtml, "<li>");
                            listHtml = Formatter2.append(listHtml, "<div class=\"statement-text\">" + WorkerUtils.escapeFormat(String.valueOf(surveyResultHolder.survey.text)) + "</div>");
                            listHtml = Formatter2.append(listHtml, "<ol class=\"answers\">");

                            for(Object item : surveyResultHolder.items)
                            {
                                listHtml = Formatter2.append(listHtml, "<li>" + WorkerUtils.escapeFormat(String.valueOf(((Attachment)item).title)) + "</li>");
                            }

                            listHtml = Formatter2.append(listHtml, "</ol>");
                            listHtml = Formatter2.append(listHtml, "</li>");
                        }

                        // Holders are emptied once rendered; nothing reads them after this loop.
                        surveyResultHolder.survey = null;
                        surveyResultHolder.items.clear();
                        surveyResultHolder.items = null;
                    }

                    listHtml = listHtml + "</ol>";

                    surveyResults.clear();

                    final String imageHtml = "";
                    html = imageHtml + listHtml;
                    break;
                }
                // Signature and photo render the same way: the first attachment is encoded by
                // WorkSpecDao and embedded as a PNG data URI.
                case 7:
                {
                    // Signature
                    html = "<img src=\"data:image/png;base64," + WorkSpecDao.encodeImage(ctx, results[0]);
                    html = Formatter2.append(html, "\" />");
                    break;
                }
                case 8:
                {
                    // Photo
                    html = "<img src=\"data:image/png;base64," + WorkSpecDao.encodeImage(ctx, results[0]);
                    html = Formatter2.append(html, "\" />");
                    break;
                }
                case 9:
                {
                    // Barcode
                    String imagePlaceholder = "";
                    String listHtml = "";

                    // the answer holds a serialized array of scanned values
                    String barcode = results[0].title;
                    // If fromJson throws JsonParseException, the answer falls back to an empty array instead
                    // of failing the report.
                    com.google.gson.Gson recordParser = new com.google.gson.GsonBuilder().create();
                    String[] barcodeArray;
                    try
                    {
                        // Expects a JSON array of strings; for example ["A1","B2"] renders as an
                        // ordered list of two escaped items.
                        barcodeArray = recordParser.fromJson(barcode, com.google.gson.reflect.TypeToken.get(String[].class));
                    }
                    catch(com.google.gson.JsonParseException ex)
                    {
                        barcodeArray = new String[0];
                    }

                    // A valid but empty array renders no list, like a screen with no answers.
                    if(barcodeArray.length == 0)
                    {
                        listHtml = "";
                    }else{
                        listHtml = "<ol>";
                        for(String barcodeItem : barcodeArray)
                        {
                            // Items are joined here through JobTypeMapper's builder instead of
                            // Formatter2.append, with the same escaped-item markup.
                            listHtml = JobTypeMapper.newBuilder(listHtml).append("<li>" + WorkerUtils.escapeFormat(String.valueOf(barcodeItem)) + "</li>").toString();
                        }
                        listHtml = Formatter2.append(listHtml, "</ol>");
                    }

                    html = imagePlaceholder + listHtml;
                    break;
                }
                default:
                {
                    html = "";
                }
            }
        }

        // Display name of the question type
        String typeName;
        // A second pass over the same ordinal picks the label passed as the template's second
        // argument; it is computed even when the body is empty.
        switch(question.getType().ordinal())
        {
            case 0:
            {
                // Ordinal 0 is labelled Image when the question has an ImageURL property and
                // Information otherwise.
                if(app.survey.SurveyUtils.loadSurveyValue(ctx, question, AnswerKind.ImageURL) == null)
                {
                    typeName = "Information";
                }else{
                    typeName = "Image";
                }
                break;
            }
            case 1:
            {
                typeName = "Interval";
                break;
            }
            case 2:
            {
                typeName = "Scale";
                break;
            }
            case 3:
            {
                final QuestionProperty maxAnswers = app.survey.SurveyUtils.loadSurveyValue(ctx, question, AnswerKind.MaxAnswers);
                typeName = "Single";
                // Single unless a MaxAnswers property exists with a value other than 1; for
                // example MaxAnswers 3 gives Multiple, and no property gives Single.
                if(maxAnswers != null && maxAnswers.getIntValue(0) != 1)
                {
                    typeName = "Multiple";
                }
                break;
            }
            case 4:
            {
                final QuestionProperty keyboardType = app.survey.SurveyUtils.loadSurveyValue(ctx, question, AnswerKind.KeyboardType);
                // When a keyboard type property is present, its raw value becomes the label.
                typeName = keyboardType == null ? "Text" : keyboardType.value;
                break;
            }
            case 5:
            {
                typeName = "Date";
                break;
            }
            case 6:
            {
                final QuestionProperty gridType = app.survey.SurveyUtils.loadSurveyValue(ctx, question, AnswerKind.GridType);
                // Defaults to LikertButton when no GridType property is set.
                typeName = gridType == null ? "LikertButton" : gridType.value;
                break;
            }
            case 7:
            {
                typeName = "Signature";
                break;
            }
            case 8:
            {
                typeName = "Photo";
                break;
            }
            case 9:
            {
                typeName = "Barcode";
                break;
            }
            default:
            {
                typeName = "";
            }
        }

        // Replace variables within html with text corresponding to the question
        try{
            // Template arguments: question.typeName, the label above, the escaped title, then the
            // body HTML, which goes in as built because its answer text was already escaped piece
            // by piece.
            html = String.format(repeatedItemTemplate, question.typeName, typeName,
                    WorkerUtils.escapeFormat(question.title), html);
        }catch(Exception e){
            throw new SurveyException(11, e);
        }
        return html;
    }

    /**
     * Refreshes the badge from the fields, with three outcomes: GONE when showBadge is false,
     * INVISIBLE when badgeActive is false, and otherwise a badge driven by the count that always
     * ends VISIBLE. Both lookups print and swallow SurveyException, which leaves the count at 0
     * and the session inactive, so a failed lookup shows the empty, disabled state.
     */
    public void updateBadge()
    {
        final boolean hasBadge = this.showBadge;
        final SurveyActivity activity = (SurveyActivity) this.activity;
        final ResultsFab badge = (ResultsFab)this.badgeView;
        if(badge != null)
        {
            if(hasBadge)
            {
                if(!this.badgeActive)
                {
                    // INVISIBLE keeps the button's layout space, unlike the GONE used below.
                    badge.setVisibility(View.INVISIBLE);
                }else{
                    long hdlResult = 0;
                    try
                    {
                        hdlResult = WorkSpecDao.countEligibleWorkSpecs(activity);
                    }
                    catch (SurveyException e)
                    {
                        e.printStackTrace();
                    }

                    boolean trackerIsActive = false;
                    try
                    {
                        trackerIsActive = SurveyEngine.getInstance(activity).isSessionActive();
                    }
                    catch (SurveyException e)
                    {
                        e.printStackTrace();
                    }

                    // An active session takes precedence over the count: the button is disabled
                    // and shows ... however many items are pending.
                    if(trackerIsActive)
                    {
                        ((ResultsFab) this.badgeView).setEnabled(false);
                        ((ResultsFab) this.badgeView).setBadgeText("...");
                        ((ResultsFab) this.badgeView).setBadgeHidden(false);
                        ((ResultsFab) this.badgeView).setColorNormalResId(2131099882);
                        ((ResultsFab) this.badgeView).setColorPressedResId(2131099883);
                        ((ResultsFab) this.badgeView).setColorDisabledResId(2131099881);
                    } else {
                        // Zero items disables the button and hides the badge, using the same
                        // colour resources as the session case.
                        if(hdlResult == 0)
                        {
                            ((ResultsFab) this.badgeView).setEnabled(false);
                            ((ResultsFab) this.badgeView).setBadgeText("0");
                            ((ResultsFab) this.badgeView).setBadgeHidden(true);
                            ((ResultsFab) this.badgeView).setColorNormalResId(2131099882);
                            ((ResultsFab) this.badgeView).setColorPressedResId(2131099883);
                            ((ResultsFab) this.badgeView).setColorDisabledResId(2131099881);
                        } else {
                            // Counts above 99 are capped in the text, so 150 shows 99+ while 42
                            // shows 42. Both non-zero branches enable the button and use a second
                            // set of colour resources.
                            if(hdlResult > 99)
                            {
                                ((ResultsFab) this.badgeView).setEnabled(true);
                                ((ResultsFab) this.badgeView).setBadgeHidden(false);
                                ((ResultsFab) this.badgeView).setBadgeText("99+");
                                ((ResultsFab) this.badgeView).setColorNormalResId(2131099885);
                                ((ResultsFab) this.badgeView).setColorPressedResId(2131099886);
                                ((ResultsFab) this.badgeView).setColorDisabledResId(2131099884);
                            }else{
                                ((ResultsFab) this.badgeView).setEnabled(true);
                                ((ResultsFab) this.badgeView).setBadgeHidden(false);
                                ((ResultsFab) this.badgeView).setBadgeText(String.valueOf(hdlResult));
                                ((ResultsFab) this.badgeView).setColorNormalResId(2131099885);
                                ((ResultsFab) this.badgeView).setColorPressedResId(2131099886);
                                ((ResultsFab) this.badgeView).setColorDisabledResId(2131099884);
                            }
                        }
                    }
                    ((ResultsFab) this.badgeView).setVisibility(View.VISIBLE);
                }
            }else{
                badge.setVisibility(View.GONE);
            }
        }
    }

}
