/*
 * Base for assessment payload types, parameterised by a Content subtype. The nested
 * AssessmentDataDeserializer parses JSON into an AirProbe of the AirType a subclass names, and
 * reports whether a given type is its own. The base class also hands out ids from a counter shared
 * across the process. It turns an item's asset references into image or audio attachments that
 * point at local files. createAvalonProbe returns null unless a subclass overrides it.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.abstractions.ProbeData;
import com.landeto.probedecklib.model.probe.attachment.Attachment;
import com.landeto.probedecklib.model.probe.attachment.AttachmentType;
import com.landeto.probedecklib.model.probe.attachment.AudioAttachment;
import com.landeto.probedecklib.model.probe.attachment.Digest;
import com.landeto.probedecklib.model.probe.attachment.ImageAttachment;
import com.landeto.smartfactory.air.model.AirProbe;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.Asset;
import com.landeto.smartfactory.air.model.AssetMetadata;
import com.landeto.smartfactory.air.model.AssetRef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import content.Content;

import util.FileUtils;

public abstract class AssessmentData<T extends Content<?>> {
    /**
     * Subclasses supply type() and assessmentClass(); deserialize uses only type() and does not
     * use its gson argument.
     */
    public abstract static class AssessmentDataDeserializer {
        public AirProbe deserialize(final JsonObject json, final Gson gson) throws
        JsonParseException {
            try {
                // Only a ClassCastException is turned into a JsonParseException; any other
                // exception from fromJson passes through unchanged.
                return AirProbe.fromJson(json.toString(), type());
            } catch (final ClassCastException e) {
                throw new JsonParseException("Invalid JSON in SmartBook", e);
            }
        }

        public boolean isAssessmentType(final AirType type) {
            // Reference comparison against the subclass's own type.
            return type == type();
        }

        protected abstract AirType type();

        protected abstract Class<? extends AirProbe> assessmentClass();
    }

    public abstract String prompt();

    /**
     * IMAGE_ASSET_TYPE static final value to check image asset type.
     */
    private static final String IMAGE_ASSET_TYPE = "image";

    /**
     * AUDIO_ASSET_TYPE static final value to check audio asset type.
     */
    private static final String AUDIO_ASSET_TYPE = "audio";

    /**
     * Static, so one sequence is shared by every instance and subclass; it starts at 0 for each
     * process.
     */
    private static long sAssessmentId = 0;


    /**
     * Returns the current value, then advances it: the first call gives "0", the second "1", and
     * so on.
     */
    protected String createUniqueId() {
        final String id = String.valueOf(sAssessmentId);
        sAssessmentId += 1;
        return id;
    }

    /**
     * Keeps the item's asset order and skips references whose id is not found in the content, as
     * well as asset types other than image or audio. Returns an empty array when there is no item
     * or it has no assets.
     */
    protected static Attachment[] buildAttachments(final ProbeData.CreationData data) {
        final List<Attachment> attachments = new ArrayList<>();
        if (data.assessmentItem() != null && data.assessmentItem().getAssets() != null) {
            for (final AssetRef assetRef : data.assessmentItem().getAssets()) {
                final Asset asset = data.content().getAssetById(assetRef.getId());
                if (asset != null) {
                    // One local path, looked up by asset id, serves both as the attachment's File
                    // and as the source for the image digest.
                    final String assetLocalPath = AvalonCore.getAssetPath(assetRef.getId());
                    String attachmentLicense = null;
                    if (asset.getMetadata() != null) {
                        // The metadata's credit is passed as the attachment's license, and stays
                        // null when the asset has no metadata.
                        attachmentLicense = asset.getMetadata().getCredit();
                    }
                    // The comparison ignores case, so "Image" and "IMAGE" both count as images;
                    // only image attachments carry a digest.
                    if (asset.getType().equalsIgnoreCase(AssessmentData.IMAGE_ASSET_TYPE)) {
                        attachments.add(new ImageAttachment(
                                null,
                                AttachmentType.image,
                                null,
                                attachmentLicense,
                                new File(assetLocalPath),
                                null,
                                Digest.compute(FileUtils.fromPath(assetLocalPath))));
                    } else if (asset.getType().equalsIgnoreCase(AssessmentData.AUDIO_ASSET_TYPE)) {
                        // The transcript is optional and stays null when the asset has none.
                        String attachmentTranscript = null;
                        if (asset.getTranscript() != null) {
                            attachmentTranscript = asset.getTranscript().getText();
                        }
                        attachments.add(new AudioAttachment(
                                attachmentTranscript,
                                AttachmentType.audio,
                                null,
                                attachmentLicense,
                                new File(assetLocalPath)));
                    }
                }
            }
        }
        return attachments.toArray(new Attachment[attachments.size()]);
    }

    /**
     * Creates the Avalon compatible object for the given data.
     * @param data The data to generate Avalon compatible object.
     * @return a Probe object compatible with avalon; null by default
     */
    public T createAvalonProbe(ProbeData.CreationData data) {
        // Default for subclasses that produce no Avalon probe.
        return null;
    }
}
