' fleet_claim.vbs: fleet claim of the car (local script run by the script host)
