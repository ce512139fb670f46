' prevzeti_vozu.vbs: handover form of a bought-in car (local script run by the script host)
