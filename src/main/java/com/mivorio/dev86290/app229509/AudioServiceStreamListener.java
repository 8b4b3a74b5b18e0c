package com.mivorio.dev86290.app229509;

final class AudioServiceStreamListener implements SongCallback {
   // cached reference to the service
   final AudioService service;

   // construct for given enclosing service
   AudioServiceStreamListener(AudioService service) {
      this.service = service;
   }

   // callback for when the stream info is resolved
   @Override
   public final void onStreamInfo(StreamInfo info) {
      // A null or the shared empty StreamInfo both mean the stream could not be resolved, so both
      // show the generic access error.
      if (info == null || info == StreamInfo.empty()) {
         // bad
         service.showError(service.getString(R.string.error_accessing_audio_file));
      } else {
         // good
         if (info.isOnline()) {
            // online stream is ONLINE
            if (!service.playbackBlocked) {
               // Reached only for an online stream with playback not blocked; the first update
               // tick is scheduled 100 ms out, before tracking and playback start.
               service.handler.postDelayed(service.updateRunnable, 100);
               service.playbackTracker.start();
               service.startPlayback();
            } else {
               service.showError(service.getString(R.string.error_accessing_audio_file));
            }
         } else {
            service.showError(service.getString(R.string.shoutcast_stream_offline));
         }
      }
   }
}
