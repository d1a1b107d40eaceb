package dradevio.gigaflexinternet

var jsonDeRespostapublicodocumentos : String =""
