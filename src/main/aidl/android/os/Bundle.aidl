// Declares the platform's android.os.Bundle to aidl (the SDK's framework.aidl does this); no code
// is generated from it.
package android.os;

parcelable Bundle;
