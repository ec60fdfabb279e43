/*
 * Base activity that adds social sharing to its subclasses. Posting to VK while logged out queues
 * a callback, starts VK authorization, and retries the post once the login result arrives through
 * onActivityResult and socialCoreCallback, which notifies and then empties the queue. A missing
 * post text or image is filled from the game defaults for the current lang_id. A separate system
 * share builds a message plus link and attaches a bundled image copied into an app file.
 */
package com.torromex.clickercore.controller.core;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.Callback;
import com.torromex.clickercore.model.socialCore.Post;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.UnrecognizedLoginException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SocialActivity extends ClickerCoreActivity {

    /**
     * Name of the app file the share image is copied to; each share overwrites it.
     */
    private static final String SHARED_FILE_NAME = "kingdom_clicker.png";

    /**
     * Callbacks waiting for a login result; each fires once, since socialCoreCallback clears the
     * list after notifying.
     */
    private List<Callback> loginCallbacks = new ArrayList<>();
    private Callback socialCoreCallback = new Callback() {
        @Override
        public void onSuccess() {

            for (Callback callback : loginCallbacks) {
                callback.onSuccess();
            }

            loginCallbacks.clear();
        }

        @Override
        public void onFail(Exception exception) {

            for (Callback callback : loginCallbacks) {
                callback.onFail(exception);
            }

            loginCallbacks.clear();

        }
    };

    /**
     * Builds the images link, then RU/ when the device country is RU and EN/ otherwise, then the
     * lowercased visual name without its first nine characters plus .png. The name must be at
     * least nine characters long or substring throws, and the folder follows the device country,
     * not lang_id.
     */
    private static String generateImageUrlForBuilding(@NonNull Building building) {
        StringBuilder builder = new StringBuilder();
        builder.append(Manager.getGameDefaults().getImagesLink());
        Locale current = ClickerCoreApplication.getContext().getResources().getConfiguration().locale;
        if (current.getCountry().equals("RU")) {     // rus
            builder.append("RU/");
        } else {
            builder.append("EN/");
        }
        builder.append(building.getVisualName().toLowerCase().substring(9)).append(".png"); // TODO magic number
        return builder.toString();
    }

    public void addLoginCallback(@NonNull Callback callback) {
        loginCallbacks.add(callback);
    }
    public void removeLoginCallback(@NonNull Callback callback) {
        loginCallbacks.remove(callback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to SocialCore with socialCoreCallback, which is how pending login
        // callbacks get their answer.
        SocialCore.getSocialCore().onActivityResult(requestCode, resultCode, data, socialCoreCallback);
    }

    public void postBuildingToVk(@NonNull Building building, Integer userId, Callback callback) {
        // Only the VK image is set, so postToVk fills in the default message.
        Post post = new Post(null,null,null, generateImageUrlForBuilding(building), null);
        postToVk(post, userId, false, callback);
    }

    public void postToVk(@NonNull final Post post, final Integer userId, final boolean defaultPost, final Callback callback) {
        // The callback is queued before vkAuthorize so the login result finds it. After a login it
        // checks again, retries this method and calls changeNickBySocNetwork with vk; if still not
        // logged in, it fails with UnrecognizedLoginException.
        if (!SocialCore.getSocialCore().isVkLoggedIn()) {
            addLoginCallback(new Callback() {
                @Override
                public void onSuccess() {

                    if (SocialCore.getSocialCore().isVkLoggedIn()) {
                        postToVk(post, userId, defaultPost, callback);

                        Manager.getGeneralManager().changeNickBySocNetwork("vk");
                    } else if (callback != null) {
                        callback.onFail(new UnrecognizedLoginException("VK login was failed"));
                    }


                }

                @Override
                public void onFail(Exception exception) {

                    if (callback != null) {
                        callback.onFail(exception);
                    }
                }
            });

            //Only afterwards authorize
            SocialCore.getSocialCore().vkAuthorize(this);
        } else {

            Post sendPost = null;

            // A default post ignores the given post and uses the share_vk_text message and the vk_
            // picture for lang_id, for example vk_ru when lang_id is ru.
            if (defaultPost) {
                String message = Manager.getGameDefaults().socialTextOfKind("share_vk_text", getString(R.string.lang_id));
                String vkImage = Manager.getGameDefaults().getSocialPicForLanguage(String.format("vk_%s", getString(R.string.lang_id)));
                sendPost = new Post(null,message,null, vkImage, null);
            } else {
                String message = post.message;
                String vkImage = post.vkImageUrl;

                // Otherwise only a null message or VK image is replaced by those defaults; title,
                // Facebook image and link are kept.
                if (message == null) {
                    message = Manager.getGameDefaults().socialTextOfKind("share_vk_text", getString(R.string.lang_id));
                }

                if (vkImage == null) {
                    vkImage = Manager.getGameDefaults().getSocialPicForLanguage(String.format("vk_%s", getString(R.string.lang_id)));
                }

                sendPost = new Post(post.title, message, post.fbImageUrl, vkImage, post.link);
            }

            SocialCore.getSocialCore().postToVk(sendPost, userId, callback);
        }
    }

    public void defaultShare () {
        String message = Manager.getGameDefaults().socialTextOfKind("share_activity_text", getString(R.string.lang_id));
        String link = Manager.getGameDefaults().socialLinkOfKind("common");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // Text is the message, a space, then the common link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", message, link));

        int drawableId = 0;

        // Only ru gets the Russian image; any other lang_id uses the English one.
        if (getString(R.string.lang_id).equals("ru")) {
            drawableId = R.raw.common_social_share_ru;
        } else {
            drawableId = R.raw.common_social_share_en;
        }

        if (drawableId != 0) {
            // The raw image is copied into the app file first, then the intent carries that file's
            // URI and grants the receiver read permission.
            copyPrivateRawResourceToPubliclyAccessibleFile(drawableId);
            Uri uri = Uri.fromFile(getFileStreamPath(SHARED_FILE_NAME));
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/png");

            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        }
    }

    private void copyPrivateRawResourceToPubliclyAccessibleFile(int resourceId) {
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        try{
            myInput = getResources().openRawResource(resourceId);
            myOutput = openFileOutput(SHARED_FILE_NAME, MODE_WORLD_READABLE);
            // Copies in 1024-byte chunks until read returns no more data; an IOException during
            // the copy is swallowed and leaves a partial file.
            byte[] buffer = new byte[1024];
            int length;
            try {
                while((length = myInput.read(buffer)) >0) {
                    myOutput.write(buffer, 0, length);
                }
            } catch (IOException e){

            }
        }
        catch (FileNotFoundException e) {
            //Could not find file
        } finally {
            // Both streams are closed here whether or not the copy succeeded.
            try {
                myInput.close();
            } catch (IOException e) {
            }

            try {
                //Flush data!!!
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
