/*
 * Builds the Intent that opens a given HeaderInfo; implementations are Parcelable and Serializable
 * so they can be written to a Parcel or a serialized stream.
 */
package ru.pelraro.mailbox.content.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

import ru.pelraro.mailbox.content.header.HeaderInfo;

public interface IntentCreator extends Parcelable, Serializable {
    Intent createIntent(Context context, HeaderInfo wrappedHeaderInfo);
}
