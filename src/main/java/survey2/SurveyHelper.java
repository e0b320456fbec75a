package survey2;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.CachedBitmap;
import app.dialog.DialogManager;
import app.font.BaselineStore;
import app.font.CompatHelper;
import app.font.FileBitmapLoader;
import app.http.CancelSignal;
import app.http.TaggedHolder;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.data.ResultSerializer;
import app.survey.db.ChunkTable;
import app.survey.db.SurveyDatabase;
import app.survey.db.ItemTable;
import app.survey.db.ThumbnailRecord;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.model.AnswerRecord;
import app.survey.model.ConditionOperator;
import app.survey.model.ImageMetadata;
import app.survey.model.MediaAttachment;
import app.survey.model.MediaType;
import app.survey.model.Option;
import app.survey.model.Question;
import app.survey.model.Rule;
import app.survey.model.SurveyResponse;
import app.view.CreateResult;
import com.teltaria.engine.surveyscreen.ScreenFactory;
import jvm.Checks;
import mapping.JobTypeMapper;
import survey.SurveyUtils;
import work.runtime.WorkSpecDao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;

import java.io.File;

/**
 * Static helpers for answer selection, result upload, image sizing and directional focus, plus
 * start and stop hooks that subclasses must supply.
 */
public abstract class SurveyHelper {

    public static void uploadImage(Context context, Question question, String fileName, CachedBitmap pair) throws SurveyException {
        MediaAttachment attachment = new MediaAttachment(question);
        attachment.type = MediaType.Image;
        attachment.fileName = fileName;
        ScreenFactory.insertResource(context, attachment);
        attachment.delete(context, pair);
    }

    /**
     * Flips the stored flag in the third chunk column for condition rows matching this answer
     * record, score, image, option and the SELECTED operator. A null image throws SurveyException
     * code 5.
     */
    public static void updateSelection(Context context, AnswerRecord answerRecord, Option option, ImageMetadata imageMetadata, boolean selected) throws SurveyException {
        String scoreClause;
        String optionClause;
        String scoreClause2;
        String optionClause2;
        String setSubquery;
        String clearSubquery;
        if (imageMetadata == null) {
            throw new SurveyException("Cant set null answer as selected", 5);
        }
        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append("SELECT ");
        WorkRequestBuilder chunkIdColumn = ChunkTable.idColumn;
        Formatter2.appendColumn(chunkIdColumn, selectBuilder, " FROM ");
        TaggedHolder conditionTable = SurveyDatabase.conditionTable;
        selectBuilder.append(conditionTable);
        selectBuilder.append(" INNER JOIN ");
        TaggedHolder questionTable = SurveyDatabase.questionTable;
        selectBuilder.append(questionTable);
        selectBuilder.append(" ON ");
        WorkRequestBuilder itemIdColumn = ItemTable.idColumn;
        Formatter2.appendColumn(itemIdColumn, selectBuilder, " = ");
        WorkRequestBuilder secondColumn = ChunkTable.secondColumn;
        Formatter2.appendColumn(secondColumn, selectBuilder, " WHERE ");
        WorkRequestBuilder chunkFirstColumn = ChunkTable.firstColumn;
        Formatter2.appendColumn(chunkFirstColumn, selectBuilder, " = ");
        selectBuilder.append(answerRecord.recordId);
        selectBuilder.append(" AND ");
        WorkRequestBuilder chunkFourthColumn = ChunkTable.fourthColumn;
        selectBuilder.append(chunkFourthColumn.getQualifiedName());
        // A missing score is tested with IS NULL, because = NULL never matches in SQL. The option
        // clause follows the same rule.
        if (answerRecord.hasScore()) {
            scoreClause = " = " + answerRecord.score;
        } else {
            scoreClause = " IS NULL";
        }
        selectBuilder.append(scoreClause);
        selectBuilder.append(" AND ");
        WorkRequestBuilder itemFifthColumn = ItemTable.fifthColumn;
        Formatter2.appendColumn(itemFifthColumn, selectBuilder, " = ");
        selectBuilder.append(imageMetadata.recordId);
        selectBuilder.append(" AND ");
        WorkRequestBuilder itemFourthColumn = ItemTable.fourthColumn;
        selectBuilder.append(itemFourthColumn.getQualifiedName());
        if (option == null) {
            optionClause = " IS NULL";
        } else {
            optionClause = " = " + option.position;
        }
        selectBuilder.append(optionClause);
        selectBuilder.append(" AND ");
        WorkRequestBuilder itemSixthColumn = ItemTable.sixthColumn;
        Formatter2.appendColumn(itemSixthColumn, selectBuilder, " = ");
        ConditionOperator conditionOperator = ConditionOperator.SELECTED;
        selectBuilder.append(Rule.getOperatorCode(conditionOperator));
        selectBuilder.append(" AND ");
        WorkRequestBuilder itemTenthColumn = ItemTable.tenthColumn;
        selectBuilder.append(itemTenthColumn.getQualifiedName());
        selectBuilder.append(" = 0");
        // This matches rows whose item tenth column is 0. The query built next is identical except
        // that it requires 1.
        String selectZeroQuery = selectBuilder.toString();
        StringBuilder selectOneBuilder = new StringBuilder();
        selectOneBuilder.append("SELECT ");
        selectOneBuilder.append(chunkIdColumn.getQualifiedName());
        selectOneBuilder.append(" FROM ");
        selectOneBuilder.append(conditionTable);
        selectOneBuilder.append(" INNER JOIN ");
        selectOneBuilder.append(questionTable);
        selectOneBuilder.append(" ON ");
        selectOneBuilder.append(itemIdColumn.getQualifiedName());
        selectOneBuilder.append(" = ");
        selectOneBuilder.append(secondColumn.getQualifiedName());
        selectOneBuilder.append(" WHERE ");
        selectOneBuilder.append(chunkFirstColumn.getQualifiedName());
        selectOneBuilder.append(" = ");
        selectOneBuilder.append(answerRecord.recordId);
        selectOneBuilder.append(" AND ");
        selectOneBuilder.append(chunkFourthColumn.getQualifiedName());
        if (answerRecord.hasScore()) {
            scoreClause2 = " = " + answerRecord.score;
        } else {
            scoreClause2 = " IS NULL";
        }
        selectOneBuilder.append(scoreClause2);
        selectOneBuilder.append(" AND ");
        selectOneBuilder.append(itemFifthColumn.getQualifiedName());
        selectOneBuilder.append(" = ");
        selectOneBuilder.append(imageMetadata.recordId);
        selectOneBuilder.append(" AND ");
        selectOneBuilder.append(itemFourthColumn.getQualifiedName());
        if (option == null) {
            optionClause2 = " IS NULL";
        } else {
            optionClause2 = " = " + option.position;
        }
        selectOneBuilder.append(optionClause2);
        selectOneBuilder.append(" AND ");
        selectOneBuilder.append(itemSixthColumn.getQualifiedName());
        selectOneBuilder.append(" = ");
        selectOneBuilder.append(Rule.getOperatorCode(conditionOperator));
        selectOneBuilder.append(" AND ");
        selectOneBuilder.append(itemTenthColumn.getQualifiedName());
        selectOneBuilder.append(" = 1");
        String selectOneQuery = selectOneBuilder.toString();
        StringBuilder setBuilder = new StringBuilder();
        setBuilder.append("UPDATE ");
        setBuilder.append(conditionTable);
        setBuilder.append(" SET ");
        WorkRequestBuilder chunkThirdColumn = ChunkTable.thirdColumn;
        setBuilder.append(chunkThirdColumn);
        setBuilder.append("=1 WHERE ");
        setBuilder.append(chunkIdColumn.getQualifiedName());
        setBuilder.append(" IN (");
        // Selecting sets the flag on the 0-rows, and the second update clears it on the 1-rows.
        // Deselecting swaps the two subqueries.
        if (selected) {
            setSubquery = selectZeroQuery;
        } else {
            setSubquery = selectOneQuery;
        }
        setBuilder.append(setSubquery);
        setBuilder.append(")");
        Cursor setCursor = SurveyDatabase.rawQuery2(context, setBuilder.toString());
        // The cursor is only walked and no values are read. It is closed whether or not rows came
        // back.
        if (setCursor.getCount() > 0) {
            setCursor.moveToFirst();
            while (setCursor.moveToNext()) {
                // Keep reading results silently
            }
        }
        setCursor.close();
        StringBuilder clearBuilder = new StringBuilder();
        clearBuilder.append("UPDATE ");
        clearBuilder.append(conditionTable);
        clearBuilder.append(" SET ");
        clearBuilder.append(chunkThirdColumn);
        clearBuilder.append("=0 WHERE ");
        Formatter2.appendColumn(chunkIdColumn, clearBuilder, " IN (");
        if (selected) {
            clearSubquery = selectOneQuery;
        } else {
            clearSubquery = selectZeroQuery;
        }
        clearBuilder.append(clearSubquery);
        clearBuilder.append(")");
        Cursor clearCursor = SurveyDatabase.rawQuery2(context, clearBuilder.toString());
        if (clearCursor.getCount() > 0) {
            clearCursor.moveToFirst();
            while (clearCursor.moveToNext()) {
                // Keep reading results silently
            }
        }
        clearCursor.close();
    }

    /**
     * In the returned DialogManager, visible true means the last attempted upload succeeded.
     * progressDialog carries a thrown SurveyException, and alertDialog carries the server's error
     * text.
     */
    public static DialogManager uploadResults(Context context, SurveyResponse surveyResult, String userName, String accessKey, BaselineStore errorCode, CancelSignal cancelSignal) {
        DialogManager statusResult = new DialogManager();
        // When this boolean resource is true, a successful upload to the result's own endpoint is
        // followed by an upload through errorCode as well.
        boolean uploadToDefault = context.getResources().getBoolean(2131034150);
        boolean hasEndpoint = false;
        // The result keeps its survey's own endpoint in hash, the endpoint's key in comment and its
        // API version in attempts. The endpoint counts only when all three are non-null.
        String endpoint = surveyResult.hash;
        if (endpoint == null || surveyResult.comment == null || surveyResult.attempts == null) {
            endpoint = null;
        } else {
            hasEndpoint = true;
        }
        BaselineStore endpointService = null;
        if (hasEndpoint) {
            // Every branch creates the same task for the endpoint; only the log line differs.
            switch (JobTypeMapper.map(3)) {
                case 0:
                    DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using specific network service ServicesV5 with endpoint");
                    endpointService = BaselineStore.createTask(endpoint, 3);
                    break;
                case 1:
                    DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using specific network service xSurvey WebApiV2 with endpoint");
                    endpointService = BaselineStore.createTask(endpoint, 3);
                    break;
                case 2:
                    DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using specific network service Dsus V1 with endpoint");
                    endpointService = BaselineStore.createTask(endpoint, 3);
                    break;
                default:
                    DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using specific network service ServicesV5 Fallback with endpoint");
                    endpointService = BaselineStore.createTask(endpoint, 3);
                    break;
            }
        }
        if (hasEndpoint) {
            ResultSerializer dataContract = endpointService.getSchema();
            try {
                // The endpoint upload writes with the result's endpoint key, while the default
                // upload below passes null.
                WorkSpecDao.writeResultToFile(context, surveyResult, dataContract, userName, accessKey, surveyResult.comment);
            } catch (SurveyException exception) {
                statusResult.visible = false;
                statusResult.progressDialog = exception;
                endpointService.release();
                return statusResult;
            }
            CreateResult response;
            try {
                DiagnosticsLogger.logDebug(SurveyHelper.class, "Sending Result");
                response = endpointService.createAdapter(dataContract, cancelSignal);
            } catch (SurveyException exception) {
                // A send failure is logged and treated like a missing response, which becomes a
                // SurveyException with code 2.
                DiagnosticsLogger.logAppException(SurveyHelper.class, exception);
                response = null;
            }
            dataContract.cleanup();
            if (response != null) {
                if (response.isSuccess()) {
                    statusResult.visible = true;
                } else {
                    statusResult.visible = false;
                    if (response.getMessage() != null) {
                        String error = response.getMessage();
                        DiagnosticsLogger.logError(SurveyHelper.class, "UploadResults returned with failure! Error \"" + error + "\". Updating result details.");
                        statusResult.alertDialog = response.getMessage();
                    }
                }
            } else {
                statusResult.visible = false;
                statusResult.progressDialog = new SurveyException("Got not response from server", 2);
            }
            // The endpoint service is released here and on the write-failure path. A failed
            // endpoint upload returns without trying the default service.
            endpointService.release();
            if (!statusResult.visible) {
                return statusResult;
            }
        }
        // This runs when no endpoint is set, or after a successful endpoint upload if the resource
        // flag is true. errorCode comes from the caller and is not released here.
        if (!hasEndpoint || uploadToDefault) {
            ResultSerializer dataContract = errorCode.getSchema();
            try {
                WorkSpecDao.writeResultToFile(context, surveyResult, dataContract, userName, accessKey, null);
            } catch (SurveyException exception) {
                statusResult.visible = false;
                statusResult.progressDialog = exception;
                return statusResult;
            }
            CreateResult response;
            try {
                DiagnosticsLogger.logDebug(SurveyHelper.class, "Sending Result");
                response = errorCode.createAdapter(dataContract, cancelSignal);
            } catch (SurveyException exception) {
                statusResult.visible = false;
                statusResult.progressDialog = exception;
                return statusResult;
            }
            dataContract.cleanup();
            if (response.isSuccess()) {
                statusResult.visible = true;
            } else {
                statusResult.visible = false;
                if (response.getMessage() != null) {
                    String error = response.getMessage();
                    DiagnosticsLogger.logError(SurveyHelper.class, "UploadResults returned with failure! Error \"" + error + "\". Updating result details.");
                    statusResult.alertDialog = response.getMessage();
                }
            }
        }
        return statusResult;
    }

    // Directions 17, 33, 66 and 130 are View.FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN
    public static boolean isCandidate(int direction, Rect source, Rect dest, Rect other) {
        // Decides whether dest beats other as the next focus target from source. dest must share
        // source's beam and other must not. Then dest wins outright if other is not wholly past
        // source in the direction.
        boolean destOverlaps = beamsOverlap(direction, source, dest);
        if (!beamsOverlap(direction, source, other) && destOverlaps) {
            if (direction != 17) {
                if (direction != 33) {
                    if (direction != 66) {
                        if (direction != 130) {
                            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                        }
                        if (source.bottom > other.top) {
                            return true;
                        }
                    } else if (source.right > other.left) {
                        return true;
                    }
                } else if (source.top < other.bottom) {
                    return true;
                }
            } else if (source.left < other.right) {
                return true;
            }
            // Left and right stop here. For up and down, dest loses when its gap is at least
            // other's distance to its far edge, counted as at least 1. Moving up with a dest gap
            // of 10, another top 30 above source's top gives true, while 8 above gives false.
            if (direction != 17 && direction != 66) {
                int majorAxis = majorAxisDistance(direction, source, dest);
                int edge;
                int baseEdge;
                if (direction != 17) {
                    if (direction != 33) {
                        if (direction != 66) {
                            if (direction != 130) {
                                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                            }
                            edge = other.bottom;
                            baseEdge = source.bottom;
                        } else {
                            edge = other.right;
                            baseEdge = source.right;
                        }
                    } else {
                        edge = source.top;
                        baseEdge = other.top;
                    }
                } else {
                    edge = source.left;
                    baseEdge = other.left;
                }
                if (majorAxis >= Math.max(1, edge - baseEdge)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The beams overlap when the perpendicular spans intersect: vertical spans for left and right
     * (17, 66), horizontal spans for up and down. Touching edges count, and unknown directions
     * throw.
     */
    public static boolean beamsOverlap(int direction, Rect sourceRect, Rect destRect) {
        if (direction != 17) {
            if (direction == 33) {
                return destRect.right >= sourceRect.left && destRect.left <= sourceRect.right;
            }
            if (direction != 66) {
                if (direction != 130) {
                    throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                }
                return destRect.right >= sourceRect.left && destRect.left <= sourceRect.right;
            }
        }
        return destRect.bottom >= sourceRect.top && destRect.top <= sourceRect.bottom;
    }

    /**
     * Returns null when no thumbnail record exists or its file is missing. With positive source
     * and requested sizes, the request is fitted to the source aspect ratio and stored as reqWidth
     * and reqHeight. Otherwise those are left as they were.
     */
    public static FileBitmapLoader loadResizedImage(Context context, Question question, String fileName, int width, int height) throws SurveyException {
        ThumbnailRecord thumbnail = ScreenFactory.findResource(context, fileName, question);
        if (thumbnail != null) {
            File file = CompatHelper.getSurveyResourceFile(context, thumbnail);
            if (file.exists()) {
                FileBitmapLoader imageHandler = new FileBitmapLoader(file);
                float sourceWidth = imageHandler.loadSizing() ? (float) imageHandler.width : 0;
                // An existing reqHeight takes precedence over the loaded height.
                float sourceHeight = imageHandler.reqHeight != null ? (float) imageHandler.reqHeight : imageHandler.loadSizing() ? (float) imageHandler.height : 0;
                if (sourceWidth > 0.0f && sourceHeight > 0.0f && width > 0 && height > 0) {
                    // Wide or square sources keep the requested width and derive the height, and
                    // tall ones keep the height. 800x600 into 200x200 gives 200x150, and 600x800
                    // gives 150x200. Fractions are truncated, and the other requested dimension is
                    // not checked, so 800x600 into 400x100 gives 400x300.
                    if (sourceWidth >= sourceHeight) {
                        height = (int) ((sourceHeight / (sourceWidth / ((float) width))));
                    } else {
                        width = (int) ((sourceWidth / (sourceHeight / ((float) height))));
                    }
                    imageHandler.reqWidth = width;
                    imageHandler.reqHeight = height;
                }
                return imageHandler;
            }
            return null;
        }
        return null;
    }

    public boolean isSupported() {
        return false;
    }

    public void onReset() {
    }

    public abstract void onStart();

    public abstract void onStop();

    /**
     * True when dest lies further in the direction than source, overlap allowed. Moving left, dest
     * 50–150 against source 100–200 qualifies, since both of its edges lie further left.
     */
    public static boolean isFartherInDirection(int direction, Rect sourceRect, Rect destRect) {
        if (direction == 17) {
            int sourceRight = sourceRect.right;
            int destRight = destRect.right;
            return (sourceRight > destRight || sourceRect.left >= destRight) && sourceRect.left > destRect.left;
        } else if (direction == 33) {
            int sourceBottom = sourceRect.bottom;
            int destBottom = destRect.bottom;
            return (sourceBottom > destBottom || sourceRect.top >= destBottom) && sourceRect.top > destRect.top;
        } else if (direction == 66) {
            int sourceLeft = sourceRect.left;
            int destLeft = destRect.left;
            return (sourceLeft < destLeft || sourceRect.right <= destLeft) && sourceRect.right < destRect.right;
        } else if (direction == 130) {
            int sourceTop = sourceRect.top;
            int destTop = destRect.top;
            return (sourceTop < destTop || sourceRect.bottom <= destTop) && sourceRect.bottom < destRect.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * This is the gap along the direction of travel, and it is 0 when the rectangles overlap on
     * that axis. Moving right from a right edge of 100, a left edge of 130 gives 30 and 90 gives
     * 0.
     */
    public static int majorAxisDistance(int direction, Rect sourceRect, Rect destRect) {
        if (direction == 17) {
            return Math.max(0, sourceRect.left - destRect.right);
        }
        if (direction != 33) {
            if (direction == 66) {
                return Math.max(0, destRect.left - sourceRect.right);
            }
            if (direction == 130) {
                return Math.max(0, destRect.top - sourceRect.bottom);
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, sourceRect.top - destRect.bottom);
    }

    /**
     * This is the distance between centres on the perpendicular axis, with halves truncated. For
     * left or right, tops 0 and 80 with heights 100 and 40 give centres 50 and 100, so 50.
     */
    public static int minorAxisDistance(int direction, Rect sourceRect, Rect destRect) {
        if (direction == 17) {
            return Math.abs((sourceRect.top + (sourceRect.height() / 2)) - (destRect.top + (destRect.height() / 2)));
        }
        if (direction != 33) {
            if (direction == 66) {
                return Math.abs((sourceRect.top + (sourceRect.height() / 2)) - (destRect.top + (destRect.height() / 2)));
            }
            if (direction == 130) {
                return Math.abs((sourceRect.left + (sourceRect.width() / 2)) - (destRect.left + (destRect.width() / 2)));
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.abs((sourceRect.left + (sourceRect.width() / 2)) - (destRect.left + (destRect.width() / 2)));
    }

    /**
     * Nulls indices from inclusive to to exclusive. from >= to does nothing, and an index outside
     * the array throws ArrayIndexOutOfBoundsException.
     */
    public static final void fillNulls(Object[] objects, int from, int to) {
        Checks.checkNotNullParameter(objects, "<this>");
        while (from < to) {
            objects[from] = null;
            from++;
        }
    }

}
