// Stand-in for Firebase (KTX entry point), not served by any registry here: the object that
// Firebase.analytics hangs on.
package com.google.firebase.ktx

object Firebase
