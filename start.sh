#!/usr/bin/env bash
# Starts MobChat: builds when needed, starts the stand-in servers and launches the app's launcher
# activity under Robolectric (the app's host here, stubs/host/AppLauncher), printing what its screen shows.
exec bash "$(dirname "$0")/test.sh" -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
